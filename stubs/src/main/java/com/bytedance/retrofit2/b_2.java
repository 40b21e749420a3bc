package com.bytedance.retrofit2;

/** Stand-in for the vendor HTTP stack's call: a() runs it here, a(callback) in the background. */
public interface b_2<T> {
    u<T> a() throws Exception;

    void a(e<T> callback);
}
