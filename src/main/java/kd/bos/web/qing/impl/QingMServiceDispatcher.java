/*
 * Hands a call on to a service registered under an app ID and a service name. The service's public
 * method with the given name and argument count is called by reflection.
 */
package kd.bos.web.qing.impl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class QingMServiceDispatcher {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    private QingMServiceDispatcher() {
    }

    public static void register(String appId, String serviceName, Object service) {
        SERVICES.put(appId + "/" + serviceName, service);
    }

    /**
     * Returns what the method returns; an exception it throws comes out as itself.
     */
    public static Object dispatch(String appId, String serviceName, String methodName, Object[] params) {
        Object service = SERVICES.get(appId + "/" + serviceName);
        if (service == null) {
            throw new IllegalStateException("No service " + serviceName + " registered for app " + appId);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    return method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    throw QingMServiceDispatcher.<RuntimeException>rethrow(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("No method " + methodName + " with " + params.length
                + " arguments on service " + serviceName);
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E rethrow(Throwable cause) throws E {
        throw (E) cause;
    }
}
