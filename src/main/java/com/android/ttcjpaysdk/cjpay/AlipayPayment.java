/*
 * Runs an Alipay payment: doPay builds the order string on a background task, calls AlipayHelper,
 * and posts the raw result to a main-looper Handler that forwards it to onResult. handleResult
 * then extracts the resultStatus value and maps it to a callback code. The activity is held
 * weakly, so if it is collected before the background task runs, no payment starts and no result
 * is delivered.
 */
package com.android.ttcjpaysdk.cjpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.ttcjpaysdk.common.BackgroundTask;

import java.lang.ref.WeakReference;

class AlipayPayment extends AbstractPayTask {

    private WeakReference<Activity> activityRef;
    private Handler handler;

    AlipayPayment(Activity activity, PayInfo params, PayResultCallback callback) {
        super(params, callback);

        bindActivity(activity);
    }

    /**
     * Building the Handler on the main looper means onResult, and so the callback, runs on the
     * main thread whatever thread posts the message.
     */
    void bindActivity(Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String resultText = (String) msg.obj;
                // A null result is dropped; the error path posts an empty string instead, which
                // parses to an empty status and so reaches the callback as code 1.
                if (resultText != null) {
                    onResult(resultText);
                }
            }
        };

        this.handler = handler;
        activityRef = new WeakReference<>(activity);
    }

    /**
     * 支付宝支付
     */
    @Override
    protected void doPay() {
        new BackgroundTask() {
            @Override
            public void run() {
                if (activityRef.get() == null) {
                    return;
                }
                try {
                    String orderInfo;
                    // 完整的订单信息在params->url中，params->orderInfo不包含sign和sign_type
                    if (TextUtils.isEmpty(params.url)) {
                        orderInfo = String.format("%s&sign=\"%s\"&sign_type=\"%s\"",
                                params.orderInfo, params.sign, params.signType);
                    } else {
                        orderInfo = params.url;
                    }

                    String result = AlipayHelper.pay(activityRef.get(), orderInfo);
                    Message.obtain(handler, 0, result).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    Message.obtain(handler, 0, "").sendToTarget();
                }
            }
        }.execute();
    }

    @Override
    protected void handleResult(String resultJson, PayResultCallback callback) {
        // Mapping: 9000 gives 0, 6001 gives 2, and any other status, including an empty one, gives
        // 1; the raw status goes along as the text.
        String resultStatus = parseResultStatus(resultJson);
        int resultCode = 1;
        if (!TextUtils.isEmpty(resultStatus)) {
            if ("9000".equals(resultStatus)) {
                resultCode = 0;
            } else if ("6001".equals(resultStatus)) {
                resultCode = 2;
            }
        }
        callback.onPayResult(resultCode, resultStatus);
    }

    /**
     * 解析支付结果中 resultStatus={...} 的内容
     *
     * @param result 支付结果字符串
     */
    private String parseResultStatus(String result) {
        try {
            return substringBetween(result, "resultStatus={", "}");
        } catch (Throwable exception) {
        }
        return "";
    }

    /**
     * Takes the text after the first start marker up to the next end marker, e.g.
     * resultStatus={9000};memo={} yields 9000; if substring throws, the exception is logged and
     * the whole input comes back unchanged.
     */
    private String substringBetween(String result, String start, String end) {
        String verifyResult = result;
        int firIndex = verifyResult.indexOf(start) + start.length();
        try {
            if (end != null) {
                int secIndex = verifyResult.indexOf(end, firIndex);
                verifyResult = verifyResult.substring(firIndex, secIndex);
            } else {
                verifyResult = verifyResult.substring(firIndex);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return verifyResult;
    }
}
