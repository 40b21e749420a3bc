package com.bytedance.ttnet.a;

import android.content.Context;

/**
 * Stand-in for the vendor network library's app config: a(context).e(url) is the url after the
 * server-given host rewrites; with no such config from a server here, the url itself.
 */
public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 a(Context context) {
        return instance;
    }

    public String e(String url) {
        return url;
    }
}
