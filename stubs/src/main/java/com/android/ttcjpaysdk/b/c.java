package com.android.ttcjpaysdk.b;

import android.content.Context;

import com.android.ttcjpaysdk.h5.H5PayManager;
import com.android.ttcjpaysdk.h5.RequestParams;
import com.android.ttcjpaysdk.h5.SubmitCallback;

/**
 * Stand-in for the payment SDK's cashier entry (its facade, not in the first commit): a() the one
 * instance; a(context), a(payInfo) (the order's cashier URL) and a(callback) set up a payment;
 * e() opens the H5 cashier (TTCJH5PayActivity, through H5PayManager) on that URL, and when the
 * cashier closes the callback gets its result: the mode that the pay task left (0 paid, 1 failed,
 * 2 cancelled), 2 when none did. f() lets the payment go.
 */
public class c {
    private static final c INSTANCE = new c();

    private Context context;
    private String payInfo;
    private a_2 callback;

    public static c a() {
        return INSTANCE;
    }

    public c a(Context context) {
        this.context = context;
        return this;
    }

    public c a(String payInfo) {
        this.payInfo = payInfo;
        return this;
    }

    public c a(a_2 callback) {
        this.callback = callback;
        return this;
    }

    public void e() {
        final a_2 result = callback;
        H5PayManager.getInstance().setContext(context).setH5Url(payInfo).setCallback(new SubmitCallback() {
            @Override
            public void onSubmit(RequestParams params) {
                if (result != null) {
                    result.a(new b_2(params.getMode()));
                }
            }
        }).openH5Pay();
    }

    public void f() {
        context = null;
        payInfo = null;
        callback = null;
        H5PayManager.getInstance().reset();
    }
}
