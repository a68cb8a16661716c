/*
 * Stand-in for the framework's system property helper, which is not available here. It reads a
 * JVM system property.
 */
package com.kingdee.bos.qing.util;

public final class SystemPropertyUtil {

    private SystemPropertyUtil() {
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        String value = System.getProperty(key);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
