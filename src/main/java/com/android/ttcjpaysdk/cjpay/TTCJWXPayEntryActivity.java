/*
 * Short-lived activity that receives WeChat payment callbacks: each intent is passed to the
 * current WxPayTask's IWXAPI, and the activity finishes at once. onResp looks the task up by
 * prepay id, using the current task only when the response is not a PayResp, and delivers the
 * error code as text. If that task reports paid with a result URI, the URI is launched as a
 * new-task intent.
 */
package com.android.ttcjpaysdk.cjpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 这个Activity专门用来处理调用微信支付的回调结果
 */
public class TTCJWXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        finish();
    }

    private void handleIntent(Intent intent) {
        // Only the current task is consulted; when it is absent or not a WeChat task, the intent
        // is ignored and onResp is never reached.
        PayTask task = PayManager.getInstance().getCurrentTask();
        if (task == null || !(task instanceof WxPayTask)) {
            return;
        }
        IWXAPI api = ((WxPayTask) task).getWxApi();
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    /**
     * 微信支付结果回调
     */
    @Override
    public void onResp(BaseResp resp) {
        // Responses of any type other than 5 are ignored.
        if (resp.getType() == 5) {
            PayTask task = PayManager.getInstance().getCurrentTask();
            if (resp instanceof PayResp) {// 按 prepayId 查找对应的任务
                task = PayManager.getInstance().getTask(((PayResp) resp).prepayId);
            }

            if (task != null) {
                // The error code text goes to WxPayTask.handleResult, e.g. 0 gives success and -2
                // gives cancel; onResult also unregisters the task, so a repeated response finds
                // nothing.
                task.onResult(String.valueOf(resp.errCode));

                // 已支付且带有回跳链接时，打开该链接
                if (task instanceof WxPayTask &&
                        ((WxPayTask) task).isPaid()) {
                    try {
                        String payResult = ((WxPayTask) task).getPayResult();
                        if (!TextUtils.isEmpty(payResult)) {
                            // The result string is parsed as an intent: URI; a bad URI or a failed
                            // launch is swallowed silently.
                            Intent intent = Intent.parseUri(payResult, Intent.URI_INTENT_SCHEME);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * 微信请求回调，不做处理
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }
}
