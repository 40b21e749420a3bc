/*
 * Base fragment that tracks lifecycle flags, runs the subclass setup hooks once the host activity
 * exists, and sends permission results to a shared manager. It also shows a loading dialog with a
 * 200 ms delay. A pending flag lets a quick dismiss cancel the show before the dialog ever
 * appears.
 */
package com.edu.android.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.edu.android.common.permission.PermissionManager;

public abstract class BaseFragment extends Fragment {

  protected Activity hostActivity;
  protected LoadingDialog loadingDialog;
  /**
   * True only between onResume and the next onPause or onStop.
   */
  protected boolean started;
  protected boolean viewCreated;
  protected boolean destroyed;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    started = false;
    viewCreated = false;
    destroyed = false;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Stored before the hooks run so subclasses can use it. Listeners are attached last, after the
    // view and data are set up.
    hostActivity = getActivity();

    initView();
    initData(savedInstanceState);
    initListener();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    // Only the activity, permissions and grant results are passed on. The requestCode is not
    // forwarded.
    PermissionManager.getInstance().onRequestPermissionsResult(getActivity(), permissions, grantResults);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    viewCreated = true;
  }

  @Override
  public void onResume() {
    super.onResume();

    started = true;
  }

  @Override
  public void onPause() {
    super.onPause();

    started = false;
  }

  @Override
  public void onStop() {
    super.onStop();
    started = false;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    viewCreated = false;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    viewCreated = false;
    destroyed = true;
  }

  public boolean isViewCreated() {
    return viewCreated;
  }

  public boolean isDestroyed() {
    return destroyed;
  }

  protected abstract void initData(Bundle savedInstanceState);

  protected abstract void initView();

  public boolean shouldInterceptBack() {
    return false;
  }

  protected abstract void initListener();

  protected void showDefaultLoading() {
    // An empty message fails the TextUtils.isEmpty check, so the dialog keeps its default text.
    showLoading("");
  }

  protected void showLoading(String message) {
    // Without a live activity there is nothing to attach a dialog to, so the call is skipped.
    if (getActivity() == null || getActivity().isDestroyed()) {
      return;
    }
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog(getActivity());
      // The message is applied only when the dialog is first created.
      if (!TextUtils.isEmpty(message)) {
        loadingDialog.setMessage(message);
      }
    }
    if (!loadingDialog.isShowing()) {
      // Example: show at 0 ms and dismiss at 150 ms. The flag is cleared before the runnable fires
      // at 200 ms, so the dialog never appears.
      loadingPending = true;
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          if (loadingPending) {
            loadingDialog.show();
          }
        }
      }, 200);
    }
  }

  /**
   * Shared by showLoading and dismissLoading.
   */
  private boolean loadingPending = false;

  private com.bytedance.common.utility.b.c handler = new com.bytedance.common.utility.b.c(
      new com.bytedance.common.utility.b.c.a_2() {
    @Override public void handleMsg(Message msg) {

    }
  });

  protected boolean dismissLoading() {
    // Cleared first so that a show still waiting on its delay is cancelled. Returns true only when
    // a visible dialog will be dismissed after 200 ms.
    loadingPending = false;
    if (loadingDialog != null && loadingDialog.isShowing()) {
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          loadingDialog.dismiss();
        }
      }, 200);
      return true;
    }
    return false;
  }
}
