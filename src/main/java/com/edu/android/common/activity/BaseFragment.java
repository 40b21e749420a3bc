package com.edu.android.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.h;
import android.text.TextUtils;
import android.view.View;

import com.edu.android.common.permission.PermissionManager;

public abstract class BaseFragment extends h {

  protected Activity hostActivity;
  protected LoadingDialog loadingDialog;
  protected boolean started;
  protected boolean viewCreated;
  protected boolean destroyed;

  @Override
  public void a(@Nullable Bundle savedInstanceState) {
    super.a(savedInstanceState);

    started = false;
    viewCreated = false;
    destroyed = false;
  }

  @Override
  public void d(@Nullable Bundle savedInstanceState) {
    super.d(savedInstanceState);
    hostActivity = o();

    initView();
    initData(savedInstanceState);
    initListener();
  }

  @Override
  public void a(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    PermissionManager.getInstance().onRequestPermissionsResult(o(), permissions, grantResults);
  }

  @Override
  public void a(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.a(view, savedInstanceState);
    viewCreated = true;
  }

  @Override
  public void A() {
    super.A();

    started = true;
  }

  @Override
  public void a() {
    super.a();

    started = false;
  }

  @Override
  public void b() {
    super.b();
    started = false;
  }

  @Override
  public void j() {
    super.j();
    viewCreated = false;
  }

  @Override
  public void c() {
    super.c();

    viewCreated = false;
    destroyed = true;
  }

  public boolean isViewCreated() {
    return viewCreated;
  }

  public boolean isDestroyed2() {
    return destroyed;
  }

  protected abstract void initData(Bundle savedInstanceState);

  protected abstract void initView();

  public boolean shouldInterceptBack() {
    return false;
  }

  protected abstract void initListener();

  protected void showDefaultLoading() {
    showLoading("");
  }

  protected void showLoading(String message) {
    if (o() == null || o().isDestroyed()) {
      return;
    }
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog(o());
      if (!TextUtils.isEmpty(message)) {
        loadingDialog.setMessage(message);
      }
    }
    if (!loadingDialog.isShowing()) {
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

  private boolean loadingPending = false;

  private com.bytedance.common.utility.b.c handler = new com.bytedance.common.utility.b.c(
      new com.bytedance.common.utility.b.c.a_2() {
    @Override public void handleMsg(Message msg) {

    }
  });

  protected boolean dismissLoading() {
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
