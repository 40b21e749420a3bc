package com.edu.android.common.init;

import android.app.Application;

import com.bytedance.common.utility.h;
import com.edu.android.common.network.TokenConfig;
import com.edu.android.common.network.WsChannelInitializer;
import com.edu.android.common.push.PushDependencyImpl;
import com.edu.android.common.app.AppContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ss.android.pushmanager.client.MessageAppManager;

/**
 * Start-up wiring of the shared services, called once from AppContext.onCreate; only the main
 * process starts them.
 */
public class AppInitializer {
    private static AppInitializer instance;

    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    public void init(Application application) {
        if (!AppContext.getInstance().isMainProcess()) {
            return;
        }
        h.b("AppInitializer", "init");
        // the image pipeline: web pages' image preloads (WebImageIntercept) and the app's images
        Fresco.initialize(application);
        TokenConfig.init(application);
        WsChannelInitializer.init(application);
        MessageAppManager.inst().init(application, PushDependencyImpl.getInstance());
    }
}
