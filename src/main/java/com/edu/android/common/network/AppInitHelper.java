/*
 * Lazily created singleton that holds one ActivityTracker.LifecycleListener, whose onBackground
 * and onForeground call com.bytedance.a.a.a.f.a with true and false respectively. Nothing here
 * registers the listener, so it has an effect only once a caller registers the result of
 * getAppStateListener.
 */
package com.edu.android.common.network;

import com.edu.android.common.lifecycle.ActivityTracker;

public class AppInitHelper {
    private static AppInitHelper instance;

    private AppInitHelper() {
    }

    public static AppInitHelper getInstance() {
        if (instance == null) {
            synchronized (AppInitHelper.class) {
                // Checked again inside the lock, so two threads that both pass the first check
                // still create only one instance.
                if (instance == null) {
                    instance = new AppInitHelper();
                }
            }
        }
        return instance;
    }

    public ActivityTracker.LifecycleListener getAppStateListener() {
        return appStateListener;
    }

    private ActivityTracker.LifecycleListener appStateListener = new ActivityTracker.LifecycleListener() {
        @Override
        public void onBackground() {
            com.bytedance.common.utility.h.b("AppInitHelper", "onAppBackground");
            com.bytedance.a.a.a.f.a(true);
        }

        @Override
        public void onForeground() {
            com.bytedance.common.utility.h.b("AppInitHelper", "onAppForeground");
            com.bytedance.a.a.a.f.a(false);
        }
    };
}
