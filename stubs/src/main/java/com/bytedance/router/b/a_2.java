package com.bytedance.router.b;

import android.content.Context;

import com.bytedance.router.b_2;

/**
 * Part of the stand-in for the vendor's router: a route interceptor. a(request) tells whether it
 * wants the route; if so, a(context, request) runs, and a true answer means it took the route over,
 * so the router opens nothing itself.
 */
public interface a_2 {
    boolean a(b_2 request);

    boolean a(Context context, b_2 request);
}
