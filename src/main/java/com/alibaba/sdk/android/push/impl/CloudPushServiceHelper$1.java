/*
 * Wraps a callback so that on success it first passes the string given at construction to a_2.b
 * and then forwards the response. Failures pass straight through.
 */
package com.alibaba.sdk.android.push.impl;

import com.alibaba.sdk.android.push.CommonCallback;

class CloudPushServiceHelper$1 implements CommonCallback {
    final a_2 c;
    final String a;
    final CommonCallback b;

    CloudPushServiceHelper$1(a_2 helper, String deviceId, CommonCallback callback) {
        this.c = helper;
        this.a = deviceId;
        this.b = callback;
    }

    @Override
    public void onFailed(String errorCode, final String errorMessage) {
        this.b.onFailed(errorCode, errorMessage);
    }

    @Override
    public void onSuccess(String response) {

        // Runs before the wrapped callback, which is called without a null check.
        a_2.b(a);

        this.b.onSuccess(response);
    }
}
