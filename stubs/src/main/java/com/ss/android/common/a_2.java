package com.ss.android.common;

import org.json.JSONObject;

/**
 * Stand-in for the vendor's JSON helper: a(json, key, fallback) reads a flag given as a boolean
 * or as a number (non-zero is true), else the fallback.
 */
public class a_2 {
    public static boolean a(JSONObject json, String key, boolean fallback) {
        Object value = json == null ? null : json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return fallback;
    }
}
