package com.bytedance.retrofit2;

import com.bytedance.retrofit2.a.b_2;
import com.bytedance.retrofit2.a.d;

import java.util.List;

/**
 * Stand-in for the vendor HTTP stack's typed response: a() the raw response, b() the status
 * code, c() the headers, d() whether the status is 2xx, e() the converted body.
 */
public class u<T> {
    private final d raw;
    private final int code;
    private final List<b_2> headers;
    private final T body;

    public u(d raw, int code, List<b_2> headers, T body) {
        this.raw = raw;
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    public d a() {
        return raw;
    }

    public int b() {
        return code;
    }

    public List<b_2> c() {
        return headers;
    }

    public boolean d() {
        return code >= 200 && code < 300;
    }

    public T e() {
        return body;
    }
}
