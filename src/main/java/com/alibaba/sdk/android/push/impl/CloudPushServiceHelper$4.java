/*
 * Checks a reported state before unbinding. A response of "off" is logged and forwarded, and
 * anything else starts TaobaoRegister.unbindAgoo with the helper's a and a new c wrapping this
 * object.
 */
package com.alibaba.sdk.android.push.impl;

import com.alibaba.sdk.android.push.CommonCallback;
import com.taobao.agoo.TaobaoRegister;

class CloudPushServiceHelper$4 implements CommonCallback {
    final a_2 b;
    final CommonCallback a;

    CloudPushServiceHelper$4(a_2 helper, CommonCallback callback) {
        this.b = helper;
        this.a = callback;
    }

    @Override
    public void onFailed(String errorCode, final String errorMessage) {
        // Failures reach the callback only when one was supplied.
        if (this.a != null) {
            this.a.onFailed(errorCode, errorMessage);
        }

    }

    @Override
    public void onSuccess(String response) {
        // response must be non-null here, since equals is called on it.
        if (response.equals("off")) {
            a_2.b.d("already off. return");
            if (this.a != null) {
                this.a.onSuccess(response);
            }
        } else {
            TaobaoRegister.unbindAgoo(this.b.a, new c(this));
        }

    }
}
