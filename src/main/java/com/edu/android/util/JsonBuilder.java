/*
 * Fluent wrapper around an org.json JSONObject. Each put returns this so calls can chain, and
 * build returns the wrapped object itself.
 */
package com.edu.android.util;

import org.json.JSONObject;

public class JsonBuilder {

    private JSONObject json;

    public JsonBuilder(JSONObject json) {
        this.json = json;
    }

    public JsonBuilder() {
        this.json = new JSONObject();
    }

    public JSONObject build() {
        return json;
    }

    public JsonBuilder put(String key, String value) {
        // Any exception from put, such as one for a null key, is swallowed and that key is
        // skipped, so chaining never breaks.
        try {
            json.put(key, value);
        } catch (Exception e) {
        }
        return this;
    }

    public JsonBuilder put(String key, JSONObject value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
        }
        return this;
    }

    public JsonBuilder put(String key, int value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
        }
        return this;
    }

}
