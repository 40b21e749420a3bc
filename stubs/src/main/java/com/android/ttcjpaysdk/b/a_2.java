package com.android.ttcjpaysdk.b;

/** Stand-in for the payment SDK's result callback of a payment (see {@link c}). */
public interface a_2 {
    void a(b_2 result);
}
