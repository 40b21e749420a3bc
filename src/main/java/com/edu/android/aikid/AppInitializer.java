package com.edu.android.aikid;

import android.app.Application;

import com.bytedance.common.utility.h;
import com.edu.android.util.ProcessUtils;

/**
 * Start-up wiring of the app's own modules, called once from EduApplication.onCreate after the
 * router is set up; only the main process starts them.
 */
public class AppInitializer {

    public static void init(Application application) {
        if (!ProcessUtils.isMainProcess(application)) {
            return;
        }
        h.b("AppInitializer", "init modules");
    }
}
