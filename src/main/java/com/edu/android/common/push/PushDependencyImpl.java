/*
 * Supplies the push manager with app-specific hooks through the com.ss.android.pushmanager.d
 * interface. Most methods delegate: URL rewriting to ttnet, event and header reporting to
 * analytics helpers, click handling to PushNotifier, and the message adapter to
 * PushMessageAdapter. The static helpers rewrite sslocal and snssdk URLs to the snssdk1249 scheme
 * and recognise those schemes, and PushNotifier.buildIntent uses them.
 */
package com.edu.android.common.push;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.bytedance.common.utility.h;
import com.bytedance.common.utility.m;
import com.edu.android.common.init.sdk.HeaderInitializer;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class PushDependencyImpl implements com.ss.android.pushmanager.d {

  private static volatile PushDependencyImpl instance;
  private static boolean debugEnabled = true;

  /**
   * Lazy singleton: the volatile field and the second null check inside the lock ensure that
   * concurrent first calls create only one instance.
   */
  public static PushDependencyImpl getInstance() {
    if (instance == null) {
      synchronized (PushDependencyImpl.class) {
        if (instance == null) {
          instance = new PushDependencyImpl();
        }
      }
    }
    return instance;
  }

  private PushDependencyImpl() {}

  /**
   * Endpoint paths are resolved once, when the class loads, through the a_2 helpers.
   */
  public static final String appNotifyUrl = com.ss.android.common.util.a_2.c("/service/2/app_notify/");
  public static final String serviceAddrsUrl = com.ss.android.common.util.a_2.a("/push/get_service_addrs/");
  public static final String promotionUrl = com.ss.android.common.util.a_2.a("/promotion/app/lt/");
  public static final String updateTokenUrl = com.ss.android.common.util.a_2.a("/service/1/update_token/");
  public static final String redBadgeUrl = com.ss.android.common.util.a_2.a("/cloudpush/callback/android_red_badge/");

  /**
   * webview schema sslocal转义
   */
  public static String normalizeScheme(String oldSchema) {
    // When m.a holds for the input, it is returned unchanged, including null.
    if (m.a(oldSchema)) {
      return oldSchema;
    }
    try {
      Uri uri = Uri.parse(oldSchema);
      String tScheme = uri.getScheme();
      if ("sslocal".equals(tScheme) || "snssdk".equals(tScheme)) {
        oldSchema = oldSchema.replace(tScheme,"snssdk1249");
      }
    } catch (Exception e) {
      //ignore
    }
    return oldSchema;
  }

  /**
   * @brief 转义sslocal scheme 之后，添加原始sslocal fromself参数判定
   */
  public static boolean isSslocalScheme(String schema) {
    if (m.a(schema)) {
      return false;
    }
    if ("sslocal".equals(schema)) {
      return true;
    }
    if(m.a("snssdk1249") ) {
      return false;
    }
    if ("snssdk1249".equals(schema)) {
      return true;
    }
    return false;
  }

  @Override
  public String a(Context context, String url) {
    // URL rewriting is left to the ttnet instance for this context.
    return com.bytedance.ttnet.a.a_2.a(context).e(url);
  }

  @Override
  public void a(Context context, String category, String log_type, String extParam, long extra, long extra1,
           JSONObject params) {
    // Every argument is forwarded unchanged to b_2.b.
    com.ss.android.common.c.b_2.b(context, category, log_type, extParam, extra, extra1, params);
  }

  @Override
  public Pair<String, String> b() {
    return new Pair<String, String>("YOUR_APP_ID", "YOUR_APP_KEY");
  }

  @Override
  public Pair<String, String> c() {
    return new Pair<String, String>("YOUR_APP_ID", "YOUR_APP_KEY");
  }

  @Override
  public Pair<String, String> d() {
    return new Pair<String, String>("YOUR_APP_ID", "YOUR_APP_KEY");
  }

  @Override
  public Pair<String, String> e() {
    return new Pair<String, String>("YOUR_APP_ID", "YOUR_APP_KEY");
  }

  @Override
  public int a(Throwable throwable, String[] akDomainRef) {
    // Delegates to b_2.a, passing the caller's array along with the throwable.
    return com.ss.android.common.util.b_2.a(throwable, akDomainRef);
  }

  @Override
  public void a(Context context, String puller, JSONObject jsonObject) {
    // Any missing input skips the report.
    if (context == null || m.a(puller) || jsonObject == null) {
      return;
    }
    try {
      // Five entries, one per push channel, are added, each read from b_2.a with its own int
      // argument; the caller's JSONObject is modified in place.
      jsonObject.put("myself_push", com.ss.android.common.c.b_2.a(2));
      jsonObject.put("mi_push", com.ss.android.common.c.b_2.a(1));
      jsonObject.put("umeng_push", com.ss.android.common.c.b_2.a(6));
      jsonObject.put("mz_push", com.ss.android.common.c.b_2.a(8));
      jsonObject.put("hw_push", com.ss.android.common.c.b_2.a(7));
      if (h.a()) {
        h.b("MessageDepend", " logType = " + puller + " json = " + jsonObject);
      }
      // Any failure while adding entries or sending is caught, so reporting never reaches the
      // caller.
      HeaderInitializer.sendHeaderEvent(puller, jsonObject);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @Override
  public com.ss.android.message.d f() {
    // The same PushMessageAdapter singleton is returned on every call.
    return PushMessageAdapter.getInstance();
  }

  @Override
  public void a(Context context, final int type, final String obj, final int from, final String extra) {
    h.b("Push", "onClickNotPassThroughNotification() called with: context = [" + context + "], type = [" + type + "], obj = [" + obj + "], from = [" + from + "], extra = [" + extra + "]");
    // The type argument is not passed on; only the payload, its source and extra reach
    // PushNotifier.
    com.edu.android.common.push.PushNotifier.showFromPayload(context, obj, from, extra);
  }






  private static final Queue<android.util.Pair<String,JSONObject>> pendingEvents = new LinkedBlockingQueue<android.util.Pair<String, JSONObject>>();
  @Override
  public void a(String type, JSONObject json) {
    h.b("MessageDepend", "onEventV3() called with: eventName = [" + type + "], jsonObject = [" + json + "]");
    // The event name and JSON go to AnalyticsUtils unchanged.
    com.ss.android.common.analytics.AnalyticsUtils.onEvent(type, json);
  }

  @Override
  public void a(Context context) {

  }


}
