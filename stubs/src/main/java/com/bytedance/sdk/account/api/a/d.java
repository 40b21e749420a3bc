package com.bytedance.sdk.account.api.a;

/** Part of the account SDK stand-in: the answer of an account call, e what it carries. */
public class d<T> {
    public T e;

    public d(T result) {
        e = result;
    }
}
