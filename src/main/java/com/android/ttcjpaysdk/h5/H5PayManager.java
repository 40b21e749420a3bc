/*
 * Singleton holding the settings for an H5 cashier: chained setters fill a RequestParams, and
 * submit hands it to the SubmitCallback and then clears it, so each set of params serves a single
 * submit. openH5Pay separately reports a click event and opens TTCJH5PayActivity with the stored
 * URL on the main thread. The enabled flag is only stored and read here, and reset puts every
 * field back to its initial value.
 */
package com.android.ttcjpaysdk.h5;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.ttcjpaysdk.cjweb.TTCJH5PayActivity;
import com.android.ttcjpaysdk.common.CommonUtils;
import com.android.ttcjpaysdk.common.EventTracker;
import com.edu.android.aikid.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * H5 收银台 Manager
 *
 */
public class H5PayManager {

    private SubmitCallback callback;
    private RequestParams params;
    /**
     * Held weakly so the singleton does not keep a context alive.
     */
    private WeakReference<Context> contextRef;
    private String h5Url;
    private boolean enabled = false;// 默认不开启H5支付

    private H5PayManager() {
    }

    /**
     * The holder class creates the single instance the first time getInstance is called.
     */
    public static H5PayManager getInstance() {
        return InstanceHolder.instance;
    }

    public H5PayManager setCallback(SubmitCallback callback) {
        this.callback = callback;
        return this;
    }

    public H5PayManager setContext(Context context) {
        this.contextRef = new WeakReference<Context>(context);
        return this;
    }

    public H5PayManager setH5Url(String url) {
        this.h5Url = url;
        return this;
    }

    /**
     * setMode, setParams and setUrl each create the RequestParams on first use, so they can be
     * chained in any order before submit.
     */
    public H5PayManager setMode(int mode) {
        if (params == null) {
            params = new RequestParams();
        }
        params.setMode(mode);
        return this;
    }

    public H5PayManager setParams(Map<String, String> params) {
        if (this.params == null) {
            this.params = new RequestParams();
        }

        this.params.setParams(params);
        return this;
    }

    public H5PayManager setUrl(String url) {
        if (params == null) {
            params = new RequestParams();
        }
        params.setUrl(url);
        return this;
    }

    public RequestParams getParams() {
        return params;
    }

    /**
     * With nothing set, a default with mode 2 is submitted; params is cleared even when no
     * callback is set, so that data is not kept for a later submit.
     */
    public void submit() {
        if (params == null) {
            // 未设置参数时使用默认调用方式
            params = new RequestParams();
            params.setMode(2);
        }

        if (callback != null) {
            callback.onSubmit(params);
        }

        params = null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void openH5Pay() {
        // A missing or collected context stops here, before the click event is reported.
        if (contextRef == null || contextRef.get() == null) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("source", CommonUtils.getSource(contextRef.get()));
        EventTracker.getInstance().report("pay_apply_click", params);

        // An empty URL is still reported as a click but shows a toast instead of opening the page.
        if (TextUtils.isEmpty(h5Url)) {
            CommonUtils.showToast(contextRef.get(), R.string.tt_cj_h5_url_is_empty);
            return;
        }

        // Posting to the main looper lets this be called from any thread; the context is read
        // again when the runnable runs and may be null by then.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TTCJH5PayActivity.start(contextRef == null ? null : contextRef.get(), h5Url);
            }
        });
    }

    public void reset() {
        this.callback = null;
        this.params = null;
        this.contextRef = null;
        this.h5Url = null;
        this.enabled = false;
    }

    private static class InstanceHolder {

        private static H5PayManager instance = new H5PayManager();
    }
}
