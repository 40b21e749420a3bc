/*
 * Application subclass whose onCreate runs app-wide setup in a fixed order: a router config,
 * AppInitializer, clearing old notifications, the update manager with an activity filter, a global
 * RxJava error handler, a video event log listener and the startup helper. Each step runs once per
 * process, after super.onCreate.
 */
package com.edu.android.aikid.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

import com.bytedance.router.h;
import com.edu.android.aikid.AppInitializer;
import com.edu.android.aikid.activity.SplashActivity;
import com.edu.android.aikid.teach.router.TeachRouterConfig;
import com.edu.android.aikid.update.UpdateTaskManager;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.update.config.UpdateConfigProvider;
import com.edu.android.common.utils.AppStartupHelper;
import com.edu.android.common.video.VideoEventLogListener;
import com.ss.ttvideoengine.log.VideoEventManager;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

public class EduApplication extends AppContext {


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        h.a(new TeachRouterConfig());
        AppInitializer.init(this);
        clearNotifications();
        // The static init with a config comes before the getInstance() call below, which then gets
        // the activity filter.
        UpdateTaskManager.init(UpdateConfigProvider.create(this));

        // 过滤SplashActivity页面
        UpdateTaskManager.getInstance().init(new UpdateTaskManager.ActivityFilter() {
            @Override
            public boolean accept(Activity activity) {
                // Returns true for every activity except SplashActivity instances and their
                // subclasses.
                return !(activity instanceof SplashActivity);
            }
        });
        // 全局处理Rxjava2未处理的异常
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // 这里仅打印异常信息
                if (throwable != null) {
                    // Only toString is logged under the EduApplication tag; nothing is rethrown,
                    // so RxJava treats the error as handled.
                    com.bytedance.common.utility.h.b("EduApplication", "Rxjava2 未处理 error " + throwable.toString());
                }
            }
        });

        //视频播放日志设置
        VideoEventManager.instance.setListener(new VideoEventLogListener());

        AppStartupHelper.init();
    }

    //清理通知栏的所有通知
    private void clearNotifications() {
        try {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes this app's posted notifications; any Throwable, including from a
            // null manager, is ignored so startup goes on.
            manager.cancelAll();
        } catch (Throwable throwable) {

        }
    }
}
