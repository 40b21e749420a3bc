/*
 * Stores cached strings and string arrays in the private SharedPreferences file "snssdk_openudid",
 * implementing the cache hooks of BaseCacheHandler. Arrays are joined into one newline-separated
 * string on write and split back on read. Every write goes through saveString, which ignores empty
 * values.
 */
package com.ss.android.cache.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;

public class SharePreferenceCacheHandler extends BaseCacheHandler {
    private final SharedPreferences prefs;

    public SharePreferenceCacheHandler(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        } else {
            // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
            this.prefs = context.getSharedPreferences("snssdk_openudid", 0);
        }
    }

    @Override
    protected void cacheString(String key, String value) {
        if (Logger.isDebug()) {
            Logger.d("SharePreferenceCacheHandler", "cacheString key = " + key + " value = " + value);
        }

        this.saveString(key, value);
    }

    @Override
    protected String getCachedString(String key) {
        String value = this.getString(key);
        if (Logger.isDebug()) {
            Logger.d("SharePreferenceCacheHandler", "getCachedString key = " + key + " value = " + value);
        }
        return value;
    }

    @Override
    protected String[] getCachedStringArray(String key) {
        String value = this.getString(key);
        if (TextUtils.isEmpty(value)) {
            // A missing key (null) and an empty stored value both yield null rather than an empty
            // array.
            return null;
        } else {
            if (Logger.isDebug()) {
                Logger.d("SharePreferenceCacheHandler", "getCachedStringArray key = " + key + " value = " + value);
            }
            return value.split("\n");
        }
    }

    @Override
    protected void cacheStringArray(String key, String value[]) {
        if (key == null || value == null) {
            return;
        }
        // Values round-trip only when no element contains a newline, and split drops trailing
        // empty strings, so {"a", ""} is stored as "a\n" and read back as {"a"}. An empty array
        // joins to "" and is not saved.
        String stringValue = TextUtils.join("\n", value);
        if (Logger.isDebug()) {
            Logger.d("SharePreferenceCacheHandler", "cacheStringArray key = " + key + " value = " + stringValue);
        }
        this.saveString(key, stringValue);
    }

    private String getString(String key) {
        return this.prefs.getString(key, null);
    }

    private void saveString(String key, String value) {
        // Null or empty values are not written, so an earlier value under the same key is kept
        // rather than cleared.
        if (TextUtils.isEmpty(value)) {
            return;
        }

        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(key, value);
        // apply() updates the in-memory copy at once, writes to disk asynchronously and reports no
        // failure.
        editor.apply();
    }
}
