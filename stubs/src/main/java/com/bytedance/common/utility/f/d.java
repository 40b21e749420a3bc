package com.bytedance.common.utility.f;

import java.lang.reflect.Method;

/**
 * Stand-in for the vendor SDK's reflection helper: a(type, name, target) calls target's public
 * no-argument method of that name and returns its result, or null when it cannot.
 */
public class d {
    public static Object a(Class<?> type, String methodName, Object target) {
        try {
            Method method = type.getMethod(methodName);
            return method.invoke(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
