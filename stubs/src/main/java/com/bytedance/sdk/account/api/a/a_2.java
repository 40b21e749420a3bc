package com.bytedance.sdk.account.api.a;

/** Part of the account SDK stand-in: the callback of an account call, a(result). */
public interface a_2<T> {
    void a(T result);
}
