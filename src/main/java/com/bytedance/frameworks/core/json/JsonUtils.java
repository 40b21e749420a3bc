/*
 * Runs emptiness checks on org.json objects and arrays that accept null, which counts as empty, so
 * hasItems and isEmptyArray always return opposite results.
 */
package com.bytedance.frameworks.core.json;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonUtils {

    public static boolean isEmptyArray(JSONArray array) {
        return array == null || array.length() == 0;
    }


    public static boolean hasEntries(JSONObject json) {
        return json != null && json.length() > 0;

    }

    public static boolean hasItems(JSONArray array) {
        return array != null && array.length() > 0;
    }
}
