// Replacement for the shared library's inter-SDK call: finds a service class by its @IscService name and calls its @IscMethod.
package com.tds.common.isc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class IscServiceManager {
    /** The classes that may carry @IscService; those not on the class path are passed over. */
    private static final String[] SERVICE_CLASSES = {
            "com.tapsdk.tapconnect.IscTapConnectService",
            "com.tds.achievement.IscTapAchievementService",
            "com.taptap.sdk.IscTapLoginService",
    };

    public static Service service(String name) throws IscException {
        for (String className : SERVICE_CLASSES) {
            try {
                Class<?> type = Class.forName(className);
                IscService annotation = type.getAnnotation(IscService.class);
                if (annotation != null && annotation.value().equals(name)) {
                    return new Service(type);
                }
            } catch (ClassNotFoundException ignored) {
                // that SDK is not part of this app
            }
        }
        throw new IscException("no service " + name, null);
    }

    public static class Service {
        private final Class<?> type;

        Service(Class<?> type) {
            this.type = type;
        }

        public Call method(String name) throws IscException {
            for (Method method : type.getDeclaredMethods()) {
                IscMethod annotation = method.getAnnotation(IscMethod.class);
                if (annotation != null && annotation.value().equals(name)) {
                    method.setAccessible(true);
                    return new Call(method);
                }
            }
            throw new IscException("no method " + name + " in " + type.getName(), null);
        }
    }

    public static class Call {
        private final Method method;

        Call(Method method) {
            this.method = method;
        }

        public Object call(Object... args) throws IscException {
            try {
                return method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw new IscException(method.getName() + " failed", e.getCause());
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new IscException(method.getName() + " cannot be called", e);
            }
        }
    }
}
