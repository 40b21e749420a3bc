package com.edu.android.common.init;

import android.app.Application;
import android.content.Context;

import com.bytedance.common.utility.h;
import com.bytedance.common.utility.m;
import com.bytedance.common.wschannel.WsChannelSdk;
import com.bytedance.monitor.core.MonitorManager;
import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.TeachDepend;
import com.edu.android.common.keylog.KeyLogHandler;
import com.edu.android.common.keylog.KeyLogUtil;
import com.edu.android.common.keylog.MonitorLogger;
import com.edu.android.common.network.TokenConfig;
import com.edu.android.common.network.WsChannelInitializer;
import com.edu.android.common.push.PushConfigListener;
import com.edu.android.common.push.PushDependencyImpl;
import com.edu.android.common.app.AppContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ss.android.crash.CrashManager;
import com.ss.android.pushmanager.client.MessageAppManager;

import java.io.File;

/**
 * Start-up wiring of the shared services, called once from AppContext.onCreate; only the main
 * process starts them. What waits for the device id runs when AppLog's config listener
 * (PushConfigListener) hears that the device registration has answered.
 */
public class AppInitializer {
    private static AppInitializer instance;
    private boolean didWasNull;

    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    public void init(Application application) {
        // The other processes of the app get none of these services.
        if (!AppContext.getInstance().isMainProcess()) {
            return;
        }
        h.b("AppInitializer", "init");
        // crash capture and the monitor, reporting to the stats server with the app's common params
        StatsConfig stats = new StatsConfig(application);
        CrashManager.init(application, stats);
        // One StatsConfig serves the monitor as both its upload config and its common params.
        MonitorManager.init(application, stats, stats);
        // AppLog: the ids this device keeps (none before its first registration), and its listener
        com.ss.android.common.c.b_2.init(application, PushConfigListener.getInstance(application));
        // Taken now, before any registration answer, and handed to the teach module in
        // initAfterDid.
        didWasNull = m.a(com.ss.android.common.c.b_2.l());
        // the key log: KeyLogUtil's lines to logcat and a rolling file of their own
        new MonitorLogger.Builder().log(new File(application.getFilesDir(), "keylog/key.log").getPath());
        KeyLogUtil.setLogger(new KeyLogHandler());
        // the image pipeline: web pages' image preloads (WebImageIntercept) and the app's images
        Fresco.initialize(application);
        TokenConfig.init(application);
        WsChannelInitializer.init(application);
        MessageAppManager.inst().init(application, PushDependencyImpl.getInstance());
    }

    /** The device id is known: the crash report's header is kept, and the teach module told. */
    public void initAfterDid(Context context) {
        // Run once the ids exist, so the cached header can carry the device_id that StatsConfig
        // adds only when it is not empty.
        CrashManager.cacheHeader();
        ModuleRouter.getService(TeachDepend.class).onInitDid(didWasNull);
    }

    /** AppLog's config has come: the websocket channel gets the device's ids (it reconnects if they changed). */
    public void initOnDidReady() {
        WsChannelSdk.updateApp();
    }
}
