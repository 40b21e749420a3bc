package com.ss.android.pushmanager;

import android.content.Context;
import android.util.Pair;

import org.json.JSONObject;

/**
 * Stand-in for the push SDK's app dependency: what the SDK asks the app for (url filter, event
 * logging, the third-party push keys, error codes, the message context) and what it tells the
 * app, above all a(context, type, payload, from, extra) when the user taps a push notification.
 */
public interface d {
    String a(Context context, String url);

    void a(Context context, String category, String tag, String label, long value, long extValue, JSONObject extJson);

    Pair<String, String> b();

    Pair<String, String> c();

    Pair<String, String> d();

    Pair<String, String> e();

    int a(Throwable throwable, String[] headers);

    void a(Context context, String puller, JSONObject params);

    com.ss.android.message.d f();

    void a(Context context, int type, String payload, int from, String extra);

    void a(String event, JSONObject params);

    void a(Context context);
}
