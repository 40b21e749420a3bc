package com.edu.android.aikid;

import android.app.Application;

import com.bytedance.common.utility.h;
import com.edu.android.common.app.AppContext;

/**
 * Start-up wiring of the app's own modules, called once from EduApplication.onCreate after the
 * router is set up; only the main process starts them.
 */
public class AppInitializer {

    public static void init(Application application) {
        // Every process runs Application.onCreate, so this check keeps the modules to the main
        // one.
        if (!AppContext.getInstance().isMainProcess()) {
            return;
        }
        h.b("AppInitializer", "init modules");
    }
}
