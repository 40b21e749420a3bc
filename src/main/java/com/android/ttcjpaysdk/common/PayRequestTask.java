/*
 * Starts a WeChat payment for a JS bridge call and reports the outcome back as JSON. start() needs
 * the weakly held context to still be an Activity and params to be present. It builds a WeChat API
 * from orderInfo and wraps result codes in a PayResultCallback, which updates H5PayManager and
 * calls the bridge callback. It then hands everything to PayManager, and setup failures become
 * codes 3 or 4 or a toast.
 */
package com.android.ttcjpaysdk.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.ttcjpaysdk.cjpay.PayException;
import com.android.ttcjpaysdk.cjpay.PayManager;
import com.android.ttcjpaysdk.cjpay.PayResultCallback;
import com.android.ttcjpaysdk.cjpay.PayTask;
import com.android.ttcjpaysdk.cjpay.UnsupportedWayException;
import com.android.ttcjpaysdk.cjpay.WxUnavailableException;
import com.android.ttcjpaysdk.h5.H5PayManager;
import com.apkfuns.jsbridge.module.JBCallback;
import com.edu.android.aikid.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequestTask {

    private WeakReference<Context> contextRef;
    private String bizType;
    private String orderInfo;
    private JSONObject params;
    private JBCallback callback;

    public PayRequestTask(Context context, String bizType, String orderInfo, JSONObject params, JBCallback callback) {
        // Held weakly so a pending request does not keep the Activity from being collected;
        // start() does nothing once it is gone.
        contextRef = new WeakReference<Context>(context);
        this.bizType = bizType;
        this.orderInfo = orderInfo;
        this.params = params;
        this.callback = callback;
    }

    public void start() {

        Activity context = null;
        if (contextRef != null && contextRef.get() != null && contextRef.get() instanceof Activity) {
            context = (Activity)contextRef.get();
        }
        // A non-Activity context, or one already collected, makes start() return without calling
        // the callback.
        if (context == null) {
            return;
        }
        if (params != null) {
            // orderInfo is passed where the WeChat factory takes the app ID and is then
            // registered. With an empty orderInfo no API is made, and null goes to createTask.
            IWXAPI api = createPayApi(contextRef.get(), orderInfo);
            if (api != null) {
                api.registerApp(orderInfo);
            }
            // One object is shared by every branch, so each report writes the same "code" and
            // "msg" keys.
            final JSONObject result = new JSONObject();
            try {
                payment = new PayResultCallback() {
                    @Override
                    public void onPayResult(int code, String msg) {
                        // Codes 0, 1 and 2 mean success, failure and cancellation. Each sets the
                        // H5PayManager mode to the same number with msg as its URL, then reports
                        // that code with a Chinese message; any other code is ignored.
                        switch (code) {
                            case 0:
                                if (H5PayManager.getInstance() != null) {
                                    H5PayManager.getInstance().setMode(0).setUrl(msg);
                                }
                                if (callback != null) {
                                    try {
                                        result.put("code", 0);
                                        result.put("msg", "支付成功");
                                        callback.apply(result);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 1:
                                if (H5PayManager.getInstance() != null) {
                                    H5PayManager.getInstance().setMode(1).setUrl(msg);
                                }
                                if (callback != null) {
                                    try {
                                        result.put("code", 1);
                                        result.put("msg", "支付失败");
                                        callback.apply(result);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            case 2:
                                if (H5PayManager.getInstance() != null) {
                                    H5PayManager.getInstance().setMode(2).setUrl(msg);
                                }
                                if (callback != null) {
                                    try {
                                        result.put("code", 2);
                                        result.put("msg", "支付取消");
                                        callback.apply(result);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                };
                // params is sent as its JSON text. A null task means nothing starts and no result
                // is reported.
                PayTask payTask = PayManager.getInstance().createTask(context, api, params.toString(), payment);
                if (payTask != null) {
                    payTask.start();
                }

            } catch (WxUnavailableException e) {
                if (callback != null) {
                    try {
                        // Reports code 3 with a message that WeChat is not installed.
                        result.put("code", 3);
                        result.put("msg", "未安装微信");
                        callback.apply(result);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                e.printStackTrace();
            } catch (UnsupportedWayException e) {
                if (callback != null) {
                    try {
                        // Reports code 4 with a message that the app is not compatible with
                        // WeChat.
                        result.put("code", 4);
                        result.put("msg", "App不兼容微信");
                        callback.apply(result);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                e.printStackTrace();
            } catch (PayException e) {
                // The error code is used as a string resource id for the toast. A zero or negative
                // code shows nothing, and in both cases the callback is not called.
                if (e.getErrorCode() > 0) {
                    CommonUtils.showToast(contextRef.get(), e.getErrorCode());
                }
            }
        } else {
            // Missing params give only a toast, with no result sent to the callback.
            CommonUtils.showToast(contextRef.get(), R.string.tt_cj_params_error);
        }
    }

    /**
     * Holds the callback most recently created by start().
     */
    private PayResultCallback payment;

    private IWXAPI createPayApi(Context context, String orderInfo) {
        if (!TextUtils.isEmpty(orderInfo)) {
            return WXAPIFactory.createWXAPI(context.getApplicationContext(), orderInfo, true);
        } else {
            return null;
        }
    }

}
