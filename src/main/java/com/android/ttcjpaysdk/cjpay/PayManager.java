/*
 * Process-wide registry that turns payment JSON into a task: createTask parses it with PayInfo,
 * picks a WeChat or Alipay task by way, and keeps it as the current task. WeChat tasks are also
 * indexed by prepay id so the result activity can find the right one, and tasks remove themselves
 * through removeTask when start fails or a result arrives. Each createTask call drops the previous
 * current-task reference first.
 */
package com.android.ttcjpaysdk.cjpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

public final class PayManager {

    private static PayManager instance;
    private PayTask currentTask;
    /**
     * Only WxPayTask instances are stored; a later task with the same prepay id replaces the
     * earlier one.
     */
    private Map<String/* WXPrepayId */, PayTask> tasks = new HashMap<>();

    // 主线程的Handler
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }

        return instance;
    }

    public PayTask createTask(Activity activity, IWXAPI api, String dataJson,
                              PayResultCallback callback) throws WxUnavailableException, UnsupportedWayException {
        currentTask = null;

        PayInfo info = PayInfo.parse(dataJson);
        return createTaskFrom(activity, api, info, callback);
    }

    private PayTask createTaskFrom(Activity activity, IWXAPI api,
                                   PayInfo info, PayResultCallback callback)
            throws WxUnavailableException, UnsupportedWayException {
        currentTask = null;

        if (info == null) {
            return currentTask;
        }

        // The way check comes before the WeChat check, so way 0 from a missing trade_info throws
        // UnsupportedWayException even when the API is null.
        if (info.way != 2 &&
                info.way != 1) {
            throw new UnsupportedWayException();
        }

        // 根据way创建不同的Task：1 为微信支付，2 为支付宝支付
        if (info.way == 1) {
            if (api == null || !api.isWXAppInstalled()) {
                throw new WxUnavailableException();
            }
            currentTask = new WxPayTask(api, info, callback);
            tasks.put(info.prepayId, currentTask);
        } else if (info.way == 2 &&
                activity != null) {
            currentTask = new AlipayPayment(activity, info, callback);
        }

        return currentTask;
    }

    public PayTask getCurrentTask() {
        return currentTask;
    }

    public PayTask getTask(String wxPrepayId) {
        return tasks.get(wxPrepayId);
    }

    /**
     * Clears the current reference only when it still points at this task, so a newer task created
     * in the meantime is kept.
     */
    void removeTask(PayTask task) {
        if (task == currentTask) {
            currentTask = null;
        }

        if (task instanceof WxPayTask) {
            String prepayId = ((WxPayTask) task).getPrepayId();
            tasks.remove(prepayId);
        }
    }

}
