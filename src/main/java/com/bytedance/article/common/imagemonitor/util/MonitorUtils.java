/*
 * Static helpers that read a version string from a JSON object and check whether two millisecond
 * timestamps are at least an hour apart.
 */
package com.bytedance.article.common.imagemonitor.util;

import android.text.TextUtils;

import org.json.JSONObject;

public class MonitorUtils {
    /**
     * Prefers update_version_code, then app_version, and returns an empty string when both are
     * empty or the object is null.
     */
    public static String getUpdateVersion(JSONObject jsonObject) {
        if (jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("update_version_code"))) {
            return jsonObject.optString("update_version_code");
        } else if (jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("app_version"))) {
            return jsonObject.optString("app_version");
        } else {
            return "";
        }
    }

    public static boolean isOverOneHour(long startTime, long endTime) {
        if (startTime < endTime) {
            // Whole hours elapsed, rounded down
            long timeStamp = (endTime - startTime) / 1000 / 3600;
            // One whole hour or more counts, so 1h30m gives 1 and returns true.
            return timeStamp >= 1;
        }
        // Equal or reversed times never count as over an hour.
        return false;
    }
}
