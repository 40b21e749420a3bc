/*
 * Records timestamps in the app SharedPreferences and builds JSON payloads from them or from
 * caller-given values. The payloads go to com.bytedance.a.a.a.f.a under event names such as
 * "app_launch", "detail_launch", "net_error", "lesson_error" and "service_monitor". Launch timing
 * needs its marks written first: markLoadStart or markTime store the current time, and the report
 * methods subtract the stored value from the current time. Durations above a cutoff are dropped,
 * not sent. A JSONException while building a payload is printed, and the possibly partial object
 * is still passed on.
 */
package com.edu.android.common.network;

import android.content.Context;

import com.edu.android.common.app.AppContext;
import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.TeachDepend;
import com.edu.android.common.prefs.PreferenceStore;

import org.json.JSONException;
import org.json.JSONObject;

public class LectureFlagStore {
  public static void markLoadStart(Context context) {
    // apply queues the disk write, but the in-memory preferences update at once, so a
    // getMarkedTime or reportLaunchLoad call right after already sees the new time.
    PreferenceStore.getAppEditor(context).putLong("load_start", System.currentTimeMillis()).apply();
  }

  public static void markTime(Context context, String key) {
    PreferenceStore.getAppEditor(context).putLong(key, System.currentTimeMillis()).apply();
  }

  public static long getMarkedTime(Context context, String key) {
    // Returns 0 when the key was never marked; the reporters then compute a huge duration, which
    // their cutoff drops.
    return PreferenceStore.getAppPrefs(context).getLong(key, 0);
  }

  public static void reportLaunchPhase(Context context, String key) {
    // Any key other than the two handled below keeps time at 0 and is still reported with the
    // value 0.
    long time = 0;
    switch (key) {
      case "launch_start":
        time = System.currentTimeMillis() - getMarkedTime(context, "application_create");
        break;
      case "launch_show":
        time = System.currentTimeMillis() - getMarkedTime(context, "main_create");
        break;
    }
    // Drops durations over 10000 ms. For example, if "main_create" was never marked, "launch_show"
    // measures from 0, which gives a value near the current epoch time, so nothing is sent.
    if (time > 10000) {
      return;
    }
    com.bytedance.common.utility.h.b("monitor", key + " value " + time);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(key, time);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    com.bytedance.a.a.a.f.a("app_launch", jsonObject, null);
  }

  public static void reportLaunchLoad(Context context) {
    // load_start is not cleared after reporting, so each call measures from the latest
    // markLoadStart, and anything more than 60000 ms later is dropped.
    long mRegisterStartTime = PreferenceStore.getAppPrefs(context).getLong("load_start", 0);
    long diff = System.currentTimeMillis() - mRegisterStartTime;
    if (diff > 60 * 1000) {
      return;
    }


    com.bytedance.common.utility.h.b("monitor", "launch_load value " + diff);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("launch_load", diff);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    com.bytedance.a.a.a.f.a("app_launch", jsonObject, null);
  }

  public static void reportDetailLaunch(String key, long duration) {
    // Uses the same 60000 ms cutoff as reportLaunchLoad, applied to the duration the caller
    // measured.
    if (duration > 60 * 1000) {
      return;
    }

    com.bytedance.common.utility.h.b("monitor", "detail_launch: " + key + " value " + duration);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put(key, duration);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    com.bytedance.a.a.a.f.a("detail_launch", jsonObject, null);
  }


  public static void reportNetError(String url,
                                    String msg,
                                    int errorCode,
                                    String logId,
                                    String requestBody,
                                    String responseBody) {

    com.bytedance.common.utility.h.b("monitor", "net_error number " + errorCode + " url:" + url);

    // serviceVerify is sent empty; all request details go into metricVerify, and errorCode is
    // passed as a separate argument.
    JSONObject serviceVerify = new JSONObject();
    JSONObject metricVerify = new JSONObject();
    try {
      metricVerify.put("url", url);
      metricVerify.put("message", msg);
      metricVerify.put("logId", logId);
      metricVerify.put("requestInfo", requestBody);
      metricVerify.put("responseInfo", responseBody);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    com.bytedance.a.a.a.f.a("net_error", errorCode, serviceVerify, metricVerify);
  }

  public static void reportLessonError(long lessonId, String classId, int statusCode, String errorMsg) {
    com.bytedance.common.utility.h.b("monitor", "lesson_error lesson_id " + lessonId + " status " + statusCode + " error_msg " + errorMsg);
    JSONObject serviceVerify = new JSONObject();
    JSONObject metricVerify = new JSONObject();
    try {
      metricVerify.put("lessonId", lessonId);
      metricVerify.put("classId", classId);
      metricVerify.put("message", errorMsg);
      // The stored user id as a string, or "0" when none is saved.
      metricVerify.put("userId", PreferenceStore.getUserPrefs(AppContext.getInstance()).getLong("user_id", 0) + "");
      metricVerify.put("error_msg", errorMsg);
      metricVerify.put("eventName", "socketState");
      // Status codes 4 and 5 are labelled "normal" and every other code "error"; errorMsg fills
      // both "message" and "error_msg".
      if (statusCode == 4
              || statusCode == 5) {
        metricVerify.put("state", "normal");
      } else {
        metricVerify.put("state", "error");
      }

      JSONObject params = new JSONObject();
      params.put("eventType", statusCode + "");
      metricVerify.put("params", params);

    } catch (JSONException e) {
      e.printStackTrace();
    }
    com.bytedance.a.a.a.f.a("lesson_error", statusCode, serviceVerify, metricVerify);
  }

  public static void reportLessonErrorCode(long lessonId, String classId, int statusCode) {
    // Reports the lesson error with an empty message.
    reportLessonError(lessonId, classId, statusCode, "");
  }

  public static void reportServiceError(String module, String url, String msg) {
    com.bytedance.common.utility.h.b("monitor", module + " url " + url + " msg " + msg);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("service", module);
      jsonObject.put("url", url);
      jsonObject.put("msg", msg);

    } catch (JSONException e) {
      e.printStackTrace();
    }
    com.bytedance.a.a.a.f.a("service_monitor", jsonObject);

  }

  public static void reportUnknownWebviewUrl(String url) {
    com.bytedance.common.utility.h.b("monitor", "webview_url_unknown  url " + url);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("service", "webview_url_unknown");
      // The value of TeachDepend's getGeckoVersion is stored under the key "fackon".
      jsonObject.put("fackon", ModuleRouter.getService(TeachDepend.class).getGeckoVersion());
      jsonObject.put("url", url);

    } catch (JSONException e) {
      e.printStackTrace();
    }
    com.bytedance.a.a.a.f.a("service_monitor", jsonObject);

  }

  public static void reportWsChannelMessage(long lessonId, String classId, String message) {
    com.bytedance.common.utility.h.b("monitor", "ws_channel_msg lesson_id " + lessonId + " class_id " + classId + " msg " + message);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("service", "ws_channel_msg");
      jsonObject.put("lesson_id", lessonId);
      jsonObject.put("class_id", classId);
      jsonObject.put("msg", message);

    } catch (JSONException e) {
      e.printStackTrace();
    }
    com.bytedance.a.a.a.f.a("service_monitor", jsonObject);
  }

  public static void reportLessonEvent(long lessonId, String classId, String event) {
    com.bytedance.common.utility.h.b("monitor", "lesson_event lesson_id " + lessonId + " event " + event);
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("service", "lesson_event");
      jsonObject.put("lesson_id", lessonId);
      jsonObject.put("class_id", classId);
      jsonObject.put("event", event);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    com.bytedance.a.a.a.f.a("service_monitor", jsonObject);
  }


}
