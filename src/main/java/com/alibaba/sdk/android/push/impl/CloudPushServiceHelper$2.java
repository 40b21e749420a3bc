/*
 * Wraps a callback so that on success it calls a_2.b with an empty string before forwarding the
 * response. Failures pass through unchanged.
 */
package com.alibaba.sdk.android.push.impl;

import com.alibaba.sdk.android.push.CommonCallback;

class CloudPushServiceHelper$2 implements CommonCallback {
    final a_2 b;
    final CommonCallback a;

    CloudPushServiceHelper$2(a_2 helper, CommonCallback callback) {
        this.b = helper;
        this.a = callback;
    }

    @Override
    public void onFailed(String errorCode, final String errorMessage) {
        this.a.onFailed(errorCode, errorMessage);
    }

    @Override
    public void onSuccess(String response) {
        a_2.b("");
        this.a.onSuccess(response);
    }
}
