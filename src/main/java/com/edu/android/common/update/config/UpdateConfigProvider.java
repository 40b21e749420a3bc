package com.edu.android.common.update.config;

import android.content.Context;

import com.ss.android.common.HostConfig;

/**
 * Host settings for the update check: the application context it runs in.
 */
public class UpdateConfigProvider {
    public static HostConfig create(Context context) {
        // Keeps the application context, so the config never holds on to an activity passed in.
        final Context appContext = context.getApplicationContext();
        return new HostConfig() {
            @Override
            public Context getContext() {
                return appContext;
            }
        };
    }
}
