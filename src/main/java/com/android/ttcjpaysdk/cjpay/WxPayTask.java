/*
 * WeChat payment task: doPay builds a PayReq from the parsed PayInfo and sends it through the
 * IWXAPI on a background task. The result arrives later through TTCJWXPayEntryActivity, which
 * finds this task by prepay id, and handleResult maps the error code text to the shared result
 * codes.
 */
package com.android.ttcjpaysdk.cjpay;

import com.android.ttcjpaysdk.common.BackgroundTask;
import com.edu.android.aikid.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 调用微信支付的Task
 *
 */
public class WxPayTask extends AbstractPayTask {

    private IWXAPI wxApi;
    private boolean paid = false;
    private String payResult = null;

    WxPayTask(IWXAPI wxApi, PayInfo params,
              PayResultCallback callback) {
        super(params, callback);
        this.wxApi = wxApi;
    }

    public boolean isPaid() {
        return paid;
    }

    public String getPayResult() {
        return payResult;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * Serves as this task's key in PayManager's task map; it is null when params is null.
     */
    public String getPrepayId() {
        return params != null ? params.prepayId : null;
    }

    @Override
    protected void doPay() {
        // 在后台任务中调取微信sdk接口
        new BackgroundTask() {
            @Override
            public void run() {
                PayReq req = new PayReq();
                req.appId = params.appId;
                req.partnerId = params.partnerId;
                req.prepayId = params.prepayId;
                req.nonceStr = params.nonceStr;
                req.timeStamp = params.timestamp;
                req.packageValue = "Sign=WXPay";
                // Apart from the fixed package value, every request field is copied from sdk_info
                // as parsed.
                req.sign = params.sign;
                boolean success = wxApi.sendReq(req);
                // A failed send is only logged: start has already returned, so no exception
                // reaches the caller, no result is delivered and the task stays registered.
                if (!success) { // 调起微信客户端失败时只打印异常
                    try {
                        throw new PayException(R.string.tt_cj_pay_failed);
                    } catch (PayException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }

    @Override
    protected void handleResult(String resultText, PayResultCallback callback) {
        // Example: "0" gives 0, "-2" gives 2, and "-1" or any other text gives 1.
        if ("0".equals(resultText)) {
            callback.onPayResult(0, resultText);
        } else if ("-2".equals(resultText)) {
            callback.onPayResult(2, resultText);
        } else {
            callback.onPayResult(1, resultText);
        }
    }

}
