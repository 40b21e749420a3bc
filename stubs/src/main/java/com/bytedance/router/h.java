package com.bytedance.router;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.bytedance.router.b.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the vendor's router. a(config) takes the app's route table and interceptors;
 * a(context, "//host/path?k=v") starts a route: {@link g} adds parameters and opens it.
 * A route opens its activity with every parameter (query and added) as a string extra, after
 * the interceptors; an unknown route is logged and opens nothing.
 */
public class h {
    static final String TAG = "SmartRouter";
    private static final Map<String, Class<? extends Activity>> routes = new HashMap<>();
    private static final List<a_2> interceptors = new ArrayList<>();

    public static synchronized void a(RouterConfig config) {
        routes.clear();
        interceptors.clear();
        config.registerRoutes(routes);
        config.registerInterceptors(interceptors);
    }

    public static g a(Context context, String url) {
        return new g(context, url);
    }

    /** The activity of a route, by its "//host/path" with or without a scheme and query. */
    static synchronized Class<? extends Activity> target(String url) {
        Uri uri = Uri.parse(url);
        return routes.get("//" + uri.getAuthority() + (uri.getPath() == null ? "" : uri.getPath()));
    }

    static synchronized List<a_2> interceptors() {
        return new ArrayList<>(interceptors);
    }

    static void log(String msg) {
        Log.i(TAG, msg);
    }
}
