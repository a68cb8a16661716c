/*
 * Stand-in for the framework's JSON helper, which is not available here. It hands on to Jackson.
 */
package com.kingdee.bos.qing.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class JsonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonUtil() {
    }

    public static <T> T decodeFromString(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Not valid JSON for " + type.getName(), e);
        }
    }
}
