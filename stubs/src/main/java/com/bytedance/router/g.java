package com.bytedance.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bytedance.router.b.a_2;

/**
 * Part of the stand-in for the vendor's router: one route being built. a(key, value) adds a
 * parameter (an extra of the value's type), a() opens the route (see {@link h}); the log line of
 * the route, opened or not, shows its extras.
 */
public class g {
    private final Context context;
    private final String url;
    private final Bundle params = new Bundle();

    g(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public g a(String key, String value) {
        params.putString(key, value);
        return this;
    }

    public g a(String key, int value) {
        params.putInt(key, value);
        return this;
    }

    public g a(String key, long value) {
        params.putLong(key, value);
        return this;
    }

    public g a(String key, boolean value) {
        params.putBoolean(key, value);
        return this;
    }

    public void a() {
        Intent intent = new Intent();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            intent.putExtra(name, uri.getQueryParameter(name));
        }
        intent.putExtras(params);
        Class<? extends Activity> target = h.target(url);
        if (context == null || target == null) {
            h.log("no route for " + url + " " + intent.getExtras());
            return;
        }
        intent.setClass(context, target);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        b_2 request = new b_2(url, intent);
        for (a_2 interceptor : h.interceptors()) {
            if (interceptor.a(request) && interceptor.a(context, request)) {
                h.log("route " + url + " taken by " + interceptor.getClass().getName());
                return;
            }
        }
        h.log("open " + url + " " + intent.getExtras() + " -> " + target.getName());
        context.startActivity(intent);
    }
}
