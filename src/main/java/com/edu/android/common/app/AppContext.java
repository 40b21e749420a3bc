/*
 * Application class that keeps a static instance, installs MultiDex and records, before onCreate,
 * whether it runs in the main process. onCreate marks the start time, sets the log level,
 * registers ActivityTracker, loads settings and runs AppInitializer, in that order. It also
 * exposes a main-thread Handler for posting work.
 */
package com.edu.android.common.app;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.bytedance.common.utility.h;
import com.edu.android.common.config.AppConfig;
import com.edu.android.common.init.AppInitializer;
import com.edu.android.common.lifecycle.ActivityTracker;
import com.edu.android.common.network.AppSettingsLoader;
import com.edu.android.common.network.LectureFlagStore;
import com.edu.android.util.ProcessUtils;

import java.io.File;

public class AppContext extends Application {
  protected static AppContext instance;
  protected boolean mainProcess = false;
  /**
   * Created when the Application is constructed on the main thread, so it is bound to the main
   * looper.
   */
  private Handler mainHandler = new Handler();

  public static AppContext getInstance() {
    return instance;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Installed in attachBaseContext so that classes from secondary dex files are available before
    // onCreate.
    android.support.multidex.MultiDex.install(this);
    // The process check runs once here and is cached; isMainProcess only returns the stored value.
    mainProcess = ProcessUtils.isMainProcess(this);
  }

  @Override
  public void onCreate() {
    LectureFlagStore.markTime(this, "application_create");
    // Assigned before super.onCreate and the initializers, so code they run can already use
    // getInstance.
    instance = this;
    super.onCreate();
    initLogLevel();
    ActivityTracker.register(this);
    AppSettingsLoader.loadSettings(this);
    AppInitializer.getInstance().init(this);
  }

  // verbose logging for local builds or when the debug flag file exists
  private void initLogLevel() {
    if (isLocalBuild() || hasDebugFlagFile()) {
      h.a(2);
    } else {
      h.a(8);
    }
  }

  private boolean isLocalBuild() {
    // Verbose logging depends on the configured channel being exactly "local".
    return "local".equals(AppConfig.getInstance().getChannel());
  }

  private boolean hasDebugFlagFile() {
    try {
      String packageName = getPackageName();
      // For package x.y, the checked path is <external storage>/Android/data/x.y/cache/edu.flag.
      // Any exception while building or checking it returns false.
      String cacheRootPath = Environment.getExternalStorageDirectory().getPath() +
          "/Android/data/" + packageName + "/cache/";
      String path = cacheRootPath + "edu" + ".flag";
      File flagFile = new File(path);
      return flagFile.exists();
    } catch (Exception e) {
      // ignore
    }
    return false;
  }

  public boolean isMainProcess() {
    return mainProcess;
  }

  public Handler getMainHandler() {
    return mainHandler;
  }
}
