package com.ss.android.common.c;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the vendor's AppLog (page and session analytics). It keeps the session the app
 * hands it and logs page events to logcat (tag "AppLog"). Device registration needs the vendor's
 * server, so no device id or install id is ever assigned: l() and h() stay empty.
 */
public class b_2 {
    private static final String TAG = "AppLog";
    private static String sessionKey = "";
    private static long userId;

    public static void a(String session) {
        sessionKey = session == null ? "" : session;
        Log.i(TAG, "session " + (sessionKey.isEmpty() ? "none" : "set"));
    }

    public static void a(long uid) {
        userId = uid;
        Log.i(TAG, "user " + uid);
    }

    /** The signed-in user's id, as a string. */
    public static String j() {
        return String.valueOf(userId);
    }

    /**
     * Whether the push channel of this type (1 Mi, 2 the SDK's own, 6 Umeng, 7 Huawei, 8 Meizu) is
     * allowed: the device registration's config says so, and there is none here, so none is.
     */
    public static boolean a(int pushType) {
        return false;
    }

    /** An event of the older API (category, tag, label, values, extra JSON), written to logcat. */
    public static void b(Context context, String category, String tag, String label, long value, long extValue,
                         JSONObject extJson) {
        Log.i(TAG, "event " + category + " " + tag + " " + label + " " + value + " " + extValue + " " + extJson);
    }

    public static void e(Activity activity) {
        Log.i(TAG, "create " + activity.getClass().getSimpleName());
    }

    public static void c(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void d(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }

    /** Device id from the vendor's device registration: none here. */
    public static String l() {
        return "";
    }

    /** Install id from the vendor's device registration: none here. */
    public static String h() {
        return "";
    }
}
