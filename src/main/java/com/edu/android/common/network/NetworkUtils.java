/*
 * Back-press handling with a two-press exit, a "main_showed" flag in the app preferences, and an
 * app-details launcher. The previous press time is a single static value, shared by every activity
 * that calls handleBackPressed.
 */
package com.edu.android.common.network;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.edu.android.aikid.R;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.lifecycle.ActivityTracker;
import com.edu.android.common.prefs.PreferenceStore;

public class NetworkUtils {

  protected static long lastBackPressTime = 0;

  public static void handleBackPressed(Activity activity, boolean backupFinish) {
    long now = System.currentTimeMillis();
    long duration = now - lastBackPressTime;
    lastBackPressTime = System.currentTimeMillis();
    // A press more than 2000 ms after the previous one only shows the tip. For example, presses at
    // 10000 and 11500 ms are 1500 ms apart, so the second one finishes the activity when
    // backupFinish is true and calls moveToBackground otherwise.
    if (duration > getBackPressIntervalMs()) {
      Toast.makeText(activity, R.string.back_pressed_continuous_tip, Toast.LENGTH_SHORT).show();
    } else if (backupFinish) {
      activity.finish();
    } else {
      moveToBackground();
    }
  }

  public static int getBackPressIntervalMs() {
    return 2000;
  }

  public static void setMainShowed(boolean showed) {
    PreferenceStore.getAppEditor(AppContext.getInstance()).putBoolean("main_showed", showed).apply();
  }

  public static boolean isMainShowed() {
    return PreferenceStore.getAppPrefs(AppContext.getInstance()).getBoolean("main_showed", false);
  }

  public static void openAppDetails(Activity activity) {
    Intent intent = com.ss.android.common.util.e.a(activity, activity.getPackageName());
    if (intent != null) {
      activity.startActivity(intent);
    }
  }


  public static void moveToBackground() {
    ActivityTracker.finishAll();
  }

}
