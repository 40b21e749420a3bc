package com.bytedance.retrofit2.a;

import com.bytedance.retrofit2.c.g;

/** Stand-in for the vendor HTTP stack's request: d() is its body (null for none). */
public class c {
    private final g body;

    public c(g body) {
        this.body = body;
    }

    public g d() {
        return body;
    }
}
