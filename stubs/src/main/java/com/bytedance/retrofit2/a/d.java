package com.bytedance.retrofit2.a;

import com.bytedance.retrofit2.c.TypedInput;

/** Stand-in for the vendor HTTP stack's raw response: a() is the url, e() the body as read. */
public class d {
    private final String url;
    private final TypedInput body;

    public d(String url, TypedInput body) {
        this.url = url;
        this.body = body;
    }

    public String a() {
        return url;
    }

    public TypedInput e() {
        return body;
    }
}
