/*
 * Calls the Alipay SDK's pay on an order string and returns its raw result, or an empty string
 * without calling the SDK when the activity is null or the order is empty.
 */
package com.android.ttcjpaysdk.cjpay;

import android.app.Activity;
import android.text.TextUtils;

public class AlipayHelper {

    public static String pay(Activity activity, String orderInfo) {
        if (activity == null ||
                TextUtils.isEmpty(orderInfo)) {
            return "";
        }

        com.alipay.sdk.app.PayTask payTask = new com.alipay.sdk.app.PayTask(activity);
        return payTask.pay(orderInfo, true);
    }

}
