/*
 * A single shared listener that reacts to two config callbacks by continuing app initialization
 * off the caller's thread. Each callback creates an anonymous c.e, whose run calls either
 * initAfterDid or initOnDidReady on AppInitializer, and starts it.
 */
package com.edu.android.common.push;

import android.content.Context;

import com.bytedance.common.utility.h;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.init.AppInitializer;

public class PushConfigListener implements com.ss.android.common.c.b_2.e {
  private Context appContext;
  static PushConfigListener instance;

  private PushConfigListener(Context context) {
    // The application context is kept so that the shared instance holds no activity or service
    // context.
    appContext = context.getApplicationContext();
  }

  /**
   * The context of the first caller is the one kept; later calls return the same instance and
   * ignore their argument.
   */
  public static PushConfigListener getInstance(Context context) {
    if (instance == null) {
      synchronized (PushConfigListener.class) {
        if (instance == null) {
          instance = new PushConfigListener(context);
        }
      }
    }
    return instance;
  }

  @Override
  public void a() { //onConfigUpdate
    h.b("peive", "onConfigUpdate");
    new com.bytedance.common.utility.c.e() {
      @Override
      public void run() {
        // AppContext.getInstance() is passed here, not the stored appContext.
        AppInitializer.getInstance().initAfterDid(AppContext.getInstance());
      }
    }.start();
  }

  @Override
  public void a(boolean success) {//onRemoteConfigUpdate
    h.b("WsChannel", "onRemoteConfigUpdate==" + success);
    new com.bytedance.common.utility.c.e() {
      @Override
      public void run() {
        AppInitializer.getInstance().initOnDidReady();
      }
    }.start();
  }
}
