package com.bytedance.router;

import android.app.Activity;

import com.bytedance.router.b.a_2;

import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the vendor's router: what the app hands to {@link h#a(RouterConfig)}
 * at start-up, the route table ("//host/path" to the activity that opens it) and the
 * interceptors that may take over a route before it opens.
 */
public interface RouterConfig {
    void registerRoutes(Map<String, Class<? extends Activity>> routes);

    void registerInterceptors(List<a_2> interceptors);
}
