package com.bytedance.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bytedance.router.b.a_2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in for the vendor's router: one route being built. a(key, value) adds a
 * parameter, a() opens the route (see {@link h}).
 */
public class g {
    private final Context context;
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    g(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public g a(String key, String value) {
        params.put(key, value);
        return this;
    }

    public void a() {
        Class<? extends Activity> target = h.target(url);
        if (context == null || target == null) {
            h.log("no route for " + url);
            return;
        }
        Intent intent = new Intent(context, target);
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            intent.putExtra(name, uri.getQueryParameter(name));
        }
        for (Map.Entry<String, String> param : params.entrySet()) {
            intent.putExtra(param.getKey(), param.getValue());
        }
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
        h.log("open " + url + " -> " + target.getName());
        context.startActivity(intent);
    }
}
