package com.android.ttcjpaysdk.b;

/** Stand-in for the payment SDK's payment result: a() its code, 0 paid, 1 failed, 2 cancelled. */
public class b_2 {
    private final int code;

    public b_2(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
