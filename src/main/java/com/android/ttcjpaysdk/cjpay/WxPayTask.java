package com.android.ttcjpaysdk.cjpay;

import com.android.ttcjpaysdk.base.BackgroundTask;
import com.edu.android.aikid.R;

/**
 * 调用微信支付的Task
 *
 */
public class WxPayTask extends AbstractPayTask {

    private com.a.a.b.g.a_2 wxApi;
    private boolean paid = false;
    private String payResult = null;

    WxPayTask(com.a.a.b.g.a_2 wxApi, PayInfo params,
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

    public com.a.a.b.g.a_2 getWxApi() {
        return wxApi;
    }

    public String getPrepayId() {
        return params != null ? params.prepayId : null;
    }

    @Override
    protected void doPay() {
        // 在后台任务中调取微信sdk接口
        new BackgroundTask() {
            @Override
            public void run() {
                com.a.a.b.f.a_2 req = new com.a.a.b.f.a_2();
                req.c = params.appId;
                req.d = params.partnerId;
                req.e = params.prepayId;
                req.f = params.nonceStr;
                req.g = params.timestamp;
                // This fixed value is sent as the request's package field.
                req.h = "Sign=WXPay";
                req.i = params.sign;
                boolean success = wxApi.a(req);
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
        // "0" maps to 0 and "-2" maps to 2, with everything else mapping to 1, the same codes
        // Alipay uses.
        if ("0".equals(resultText)) {
            callback.onPayResult(0, resultText);
        } else if ("-2".equals(resultText)) {
            callback.onPayResult(2, resultText);
        } else {
            callback.onPayResult(1, resultText);
        }
    }

}
