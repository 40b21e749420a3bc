package com.bytedance.retrofit2;

/** Stand-in for the vendor HTTP stack's call: a() runs it and gives the response. */
public interface b_2<T> {
    u<T> a() throws Exception;
}
