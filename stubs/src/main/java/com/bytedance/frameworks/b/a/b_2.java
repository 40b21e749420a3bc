package com.bytedance.frameworks.b.a;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the vendor's service manager: a process-wide map from a service interface to the
 * instance registered for it. a(type) looks up (null when none), a(type, impl) registers.
 */
public class b_2 {
    private static final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T a(Class<T> type) {
        return (T) services.get(type);
    }

    public static <T> void a(Class<T> type, T impl) {
        if (type != null && impl != null) {
            services.put(type, impl);
        }
    }
}
