package com.android.ttcjpaysdk.b;

import android.content.Context;

/**
 * Stand-in for the payment SDK's cashier entry: a() the one instance, a(context), a(payInfo) and
 * a(callback) set up a payment, e() starts it, f() lets it go. No cashier is here (it comes with
 * the shop and payment): a started payment answers at once "cancelled" (2), unpaid.
 */
public class c {
    private static final c INSTANCE = new c();

    private a_2 callback;

    public static c a() {
        return INSTANCE;
    }

    public c a(Context context) {
        return this;
    }

    public c a(String payInfo) {
        return this;
    }

    public c a(a_2 callback) {
        this.callback = callback;
        return this;
    }

    public void e() {
        if (callback != null) {
            callback.a(new b_2(2));
        }
    }

    public void f() {
        callback = null;
    }
}
