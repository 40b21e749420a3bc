/*
 * Reports named analytics events, turning an optional parameter map into a JSONObject before
 * handing it to AnalyticsUtils.onEvent. The three short overloads all funnel into the
 * four-argument logEvent, with defaults of no params and no first-time tracking. A non-empty map
 * is first rewritten in place by normalizeParams, which coerces value types and adds the current
 * course, level and unit ids from SessionUtils. First-time tracking keeps a per-event boolean in
 * the stats preferences. That flag is read before the event is sent and cleared after it.
 */
package com.edu.android.common.utils;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import com.bytedance.common.utility.Logger;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.prefs.PreferenceStore;
import com.ss.android.common.analytics.AnalyticsUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计事件上报，统一规范参数并追加当前课程信息
 */
public class EventLogger {


    public static void logEvent(@NonNull String eventName) {
        logEvent(eventName, null, false);
    }

    public static void logEvent(@NonNull String eventName, @Nullable Map<String, Object> params) {
        logEvent(eventName, params, false);
    }

    public static void logEvent(@NonNull String eventName, boolean firstTime) {
        logEvent(eventName, null, firstTime);
    }

    /**
     * For firstTime events the key is "<eventName>_first_time", read with a default of true. So
     * the first call for an event reports first_time "yes" and every later call reports "no".
     */
    public static void logEvent(@NonNull String eventName, @Nullable Map<String, Object> params, boolean firstTime) {
        boolean isFirstTime = false;
        String key = null;
        if (firstTime) {
            key = String.format("%s_first_time", eventName);
            isFirstTime = PreferenceStore.getStatsPrefs(AppContext.getInstance()).getBoolean(key, true);
        }

        JSONObject jsonParams = null;

        try {
            // A null or empty map gets a bare JSONObject and skips normalizeParams, so no course
            // ids are attached in that case.
            if (params == null || params.isEmpty()) {
                jsonParams = new JSONObject();
            } else {
                normalizeParams(params);
                jsonParams = new JSONObject(params);
            }
            if (firstTime) {
                jsonParams.put("first_time", isFirstTime ? "yes" : "no");
            }
            Logger.log("StatsUtils", "event: " + eventName + " , data: " + jsonParams);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AnalyticsUtils.onEvent(eventName, jsonParams);

        // The flag is written only after the event is sent and only while it is still true, so the
        // stored value flips from true to false once.
        if (firstTime && isFirstTime) {
            PreferenceStore.getStatsEditor(AppContext.getInstance()).putBoolean(key, false).apply();
        }
    }

    /**
     * Mutates the caller's map. Keys right_num and duration become longs, and every other value
     * that is not a CharSequence becomes its String.valueOf text, so null becomes "null".
     */
    private static void normalizeParams(Map<String, Object> params) {
        if (params == null) {
            return;
        }

        for (String key : params.keySet()) {
            Object value = params.get(key);
            switch (key) {
                case "right_num":
                case "duration":
                    // Example: "12" becomes 12L, while 3.5 or null fail to parse and become -1.
                    if (!(value instanceof Integer) && !(value instanceof Long)) {
                        long result = -1;
                        try {
                            result = Long.parseLong(String.valueOf(value));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        params.put(key, result);
                    }
                    break;
                default:
                    if (!(value instanceof CharSequence)) {
                        params.put(key, String.valueOf(value));
                    }
                    break;
            }
        }

        // These keys are added after the loop, so they overwrite caller values of the same name.
        // The level id is sent as grade_id and the course id as material_id.
        SessionUtils.SessionInfo sessionInfo = SessionUtils.getCurrentIds();
        String materialId = sessionInfo.getCourseId();
        String levelId = sessionInfo.getLevelId();
        String unitId = sessionInfo.getUnitId();
        params.put("grade_id", levelId);
        params.put("material_id", materialId);
        params.put("unit_id", unitId);

    }
}
