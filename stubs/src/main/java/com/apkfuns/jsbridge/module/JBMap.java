package com.apkfuns.jsbridge.module;

import org.json.JSONObject;

/** Part of the stand-in for the JsBridge library: an object that the page passed. */
public class JBMap {
    private final JSONObject json;

    public JBMap(JSONObject json) {
        this.json = json;
    }

    public boolean hasKey(String key) {
        return json.has(key);
    }

    /** The value as text, null when the key is missing or null. */
    public String getString(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    /** The object under the key, null when it is none. */
    public JBMap getJBMap(String key) {
        JSONObject value = json.optJSONObject(key);
        return value == null ? null : new JBMap(value);
    }

    /** The object as JSON. */
    @Override
    public String toString() {
        return json.toString();
    }
}
