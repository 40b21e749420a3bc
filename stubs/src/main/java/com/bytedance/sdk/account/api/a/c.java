package com.bytedance.sdk.account.api.a;

/** Part of the account SDK stand-in: the result of an account call, b its error (0: none), c its message. */
public class c {
    public int b;
    public String c;

    public c(int error, String message) {
        b = error;
        c = message;
    }
}
