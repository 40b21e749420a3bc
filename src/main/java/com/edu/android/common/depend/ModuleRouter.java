/*
 * getService first asks b_2.a for an instance; on null it builds the class DependRegistry names
 * for the interface and hands it to registerService so later calls reuse it. Both methods lock on
 * the class, so two concurrent getService calls cannot build the same service twice.
 */
package com.edu.android.common.depend;

import android.text.TextUtils;

import com.bytedance.frameworks.b.a.b_2;
import com.edu.android.common.depend.impl.DependRegistry;

public class ModuleRouter {

    private final static String tag = "a";

    public static synchronized <T> T getService(Class<T> inter) {
        T instance = b_2.a(inter);

        if (instance == null) {
            String serviceImpl = DependRegistry.implementations.get(inter);
            if (TextUtils.isEmpty(serviceImpl)) {
                return null;
            }
            try {
                // Needs an accessible no-argument constructor; a missing class or a throwing
                // constructor returns null, while a failure during registration still returns the
                // new instance.
                instance = (T) Class.forName(serviceImpl).newInstance();
            } catch (Throwable ignored) {
                return instance;
            }
            try {
                registerService(inter, instance);
            } catch (Throwable e) {
            }
        }

        return instance;
    }

    public static synchronized <T> void registerService(Class<T> inter, T impl) {
        if (impl == null) {
            return;
        }
        b_2.a(inter, impl);
    }
}
