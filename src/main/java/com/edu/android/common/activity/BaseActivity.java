/*
 * Activity base that turns sliding off and makes the window fullscreen before the parent onCreate
 * runs, and then picks an enter transition type from the launching intent. Resume and pause are
 * forwarded to MobclickAgent, and permission results are forwarded to PermissionManager. Because
 * overridePendingTransition does nothing, ActivityTransitions applies the animations using
 * transitionType. finish applies the exit transition and, when a subclass opts in, may start the
 * intent returned by e.a.
 */
package com.edu.android.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.WindowManager;

import com.edu.android.common.permission.PermissionManager;
import com.edu.android.common.utils.ActivityTransitions;
import com.ss.android.common.util.e;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends SlideActivity {
  protected int transitionType = 0;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    // Both steps come before super.onCreate, so sliding is already off when SlideActivity wraps
    // the content and the fullscreen flag is set before any view exists.
    setSlideable(false);
    setFullscreen();
    super.onCreate(savedInstanceState);

    initTransitionType();
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override public void onRequestPermissionsResult(int requestCode,
      @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    PermissionManager.getInstance().onRequestPermissionsResult(this, permissions, grantResults);
  }

  protected boolean shouldRestartOnFinish() {
    return false;
  }

  @Override public void finish() {
    super.finish();

    // The exit transition uses the same transitionType that chose the enter animation in
    // initTransitionType.
    ActivityTransitions.applyExitTransition(this, transitionType);
    // A relaunch is attempted only when a subclass returns true and this activity is the task
    // root; if e.a returns null, nothing is started.
    if (shouldRestartOnFinish()) {
      Intent restartIntent = null;
      if (isTaskRoot()) {
        restartIntent = e.a(this, getPackageName());
      }
      if (null != restartIntent) {
        startActivity(restartIntent);
      }
    }
  }

  protected void goBack() {
    onBackPressed();
  }

  protected void setFullscreen() {
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /**
   * Ignores every framework transition request that goes through this method; use
   * overridePendingTransition2 to reach the real one.
   */
  @Override public void overridePendingTransition(int enterAnim, int exitAnim) {
  }

  /**
   * 可以通过添加 activity_trans_type int值来控制进场动效
   */
  public void initTransitionType() {
    // If the intent has a custom_trans_animation extra of any value, the type is forced to 3;
    // otherwise activity_trans_type is read, falling back to the current value (0 by default).
    // Type 1 also keeps sliding disabled.
    final Intent intent = getIntent();
    if (null != intent) {
      if (intent.hasExtra("custom_trans_animation")) {
        transitionType = 3;
      } else {
        transitionType = intent.getIntExtra("activity_trans_type", transitionType);
      }
    }
    if (transitionType == 1) {
      setSlideable(false);
    }

    ActivityTransitions.applyEnterTransition(this, transitionType);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }
}
