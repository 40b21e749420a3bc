package com.bytedance.common.wschannel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;

/**
 * The channel's settings, read and written through {@link WsChannelMultiProcessSharedProvider}:
 * the registered apps (a JSON array), the frontier urls (a JSON array of ws urls) and whether the
 * channel is enabled (by default it is). Frontier urls that no one has stored come from the
 * system setting "aikid.frontier_url" (the frontier on this machine); without it there is none.
 */
public class WsChannelSettings {
    private final Context mContext;

    private WsChannelSettings(Context context) {
        // The application context is held so that an activity passed in is not retained.
        mContext = context.getApplicationContext();
    }

    public static WsChannelSettings inst(Context context) {
        // Creates a fresh instance on every call. Each read goes through the provider, so values
        // set by another process are seen.
        return new WsChannelSettings(context);
    }

    public String getWsApp() {
        return get("ws_apps", "string", "");
    }

    public void setWsApp(String wsApps) {
        ContentValues values = new ContentValues();
        values.put("value", wsApps);
        mContext.getContentResolver().insert(WsChannelMultiProcessSharedProvider.getContentUri(mContext, "ws_apps", "string"), values);
    }

    public String getFroutierUrls() {
        // A stored "frontier_urls" value wins. The property is used only when nothing is stored.
        String url = System.getProperty("aikid.frontier_url", "");
        return get("frontier_urls", "string", url.isEmpty() ? "" : new JSONArray().put(url).toString());
    }

    public boolean isEnable() {
        // Any text other than "true" (case ignored) reads as disabled. Only a missing value
        // defaults to enabled.
        return Boolean.parseBoolean(get("frontier_enabled", "boolean", "true"));
    }

    private String get(String key, String type, String fallback) {
        try (Cursor cursor = mContext.getContentResolver().query(
                WsChannelMultiProcessSharedProvider.getContentUri(mContext, key, type), null, null, null, null)) {
            // try-with-resources closes the cursor and accepts null. A null cursor or empty cursor
            // returns the fallback.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : fallback;
        }
    }
}
