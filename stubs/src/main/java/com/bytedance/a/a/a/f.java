package com.bytedance.a.a.a;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the vendor's APM monitor (the collector of launch times, network and lesson
 * errors): each event is written to logcat under the tag "Monitor" as "service status
 * value extra", where a run or a test can read it back. a(boolean) records the app state.
 */
public class f {
    private static final String TAG = "Monitor";
    private static boolean background;

    public static void a(String service, JSONObject value, JSONObject extra) {
        Log.i(TAG, service + " 0 " + value + " " + extra);
    }

    public static void a(String service, int status, JSONObject value) {
        Log.i(TAG, service + " " + status + " " + value);
    }

    public static void a(String service, int status, JSONObject value, JSONObject extra) {
        Log.i(TAG, service + " " + status + " " + value + " " + extra);
    }

    public static void a(String service, JSONObject value) {
        Log.i(TAG, service + " 0 " + value);
    }

    public static void a(boolean isBackground) {
        background = isBackground;
        Log.i(TAG, background ? "background" : "foreground");
    }
}
