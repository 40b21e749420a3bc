/*
 * Handles the result of an inner call. On failure it calls TaobaoRegister.bindAgoo with the value
 * at a.a.b.a and a new d holding the error code and message. On success it forwards the response
 * to a.a.a when that is not null.
 */
package com.alibaba.sdk.android.push.impl;

import com.alibaba.sdk.android.push.CommonCallback;
import com.taobao.agoo.TaobaoRegister;

class CloudPushServiceHelper$4$1$1 implements CommonCallback {
    final c a;

    CloudPushServiceHelper$4$1$1(c parent) {
        this.a = parent;
    }

    @Override
    public void onFailed(String errorCode, final String errorMessage) {
        TaobaoRegister.bindAgoo(this.a.a.b.a, new d(this, errorCode, errorMessage));
    }

    @Override
    public void onSuccess(String response) {
        if (this.a.a.a != null) {
            this.a.a.a.onSuccess(response);
        }

    }
}
