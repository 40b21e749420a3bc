/*
 * Base activity that fixes the order of the setup hooks in onCreate. Subclasses fill in views,
 * title bar, data and listeners, and then receive interceptCreate with the saved state. On
 * Lollipop and above, the decor view is laid out fullscreen behind the system bars. Every resume
 * asks AppSettingsLoader to refresh settings, and overridePendingTransition2 reaches the framework
 * transition even when a subclass overrides overridePendingTransition.
 */
package com.edu.android.common.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.edu.android.common.network.AppSettingsLoader;
import com.edu.android.util.LollipopUtils;

public abstract class AbsActivity extends AppCompatActivity {

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (LollipopUtils.isLollipopOrAbove()) {
      getWindow().getDecorView().setSystemUiVisibility
          (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    com.ss.android.common.c.b_2.e(this);

    // The hooks run in this fixed order after super.onCreate, so initTitleBar can look up views
    // created in initViews, and listeners are attached only after initData has run.
    initViews();
    initTitleBar();
    initData();
    initListeners();

    // The boolean returned by interceptCreate is ignored here; the hook only runs after the other
    // four.
    interceptCreate(savedInstanceState);
  }

  @Override protected void onResume() {
    super.onResume();

    com.ss.android.common.c.b_2.c(this);

    AppSettingsLoader.refreshSettings();
  }

  @Override protected void onPause() {
    super.onPause();

    com.ss.android.common.c.b_2.d(this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    super.onSaveInstanceState(outState, outPersistentState);
  }

  protected abstract void initViews();

  protected void initTitleBar() {
  }

  protected abstract void initData();

  protected abstract void initListeners();

  protected abstract boolean interceptCreate(Bundle savedInstanceState);

  /**
   * Calls the superclass method directly, so it still works when a subclass such as BaseActivity
   * turns overridePendingTransition into a no-op.
   */
  public void overridePendingTransition2(int enterAnim, int exitAnim) {
    super.overridePendingTransition(enterAnim, exitAnim);
  }
}
