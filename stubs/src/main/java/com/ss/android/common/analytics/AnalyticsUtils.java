package com.ss.android.common.analytics;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the vendor's event analytics (the v3 event API): each event is written to logcat
 * under the tag "AnalyticsUtils" as "name params", where a run or a test can read it back.
 */
public class AnalyticsUtils {
    public static void onEvent(String event, JSONObject params) {
        Log.i("AnalyticsUtils", event + " " + (params == null ? "{}" : params.toString()));
    }
}
