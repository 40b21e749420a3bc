package com.edu.android.aikid.browser.web;

import com.bytedance.retrofit2.a.b_2;
import com.edu.android.common.jsbridge.JsBridge;
import com.edu.android.common.jsbridge.JsEventHandler;

import java.util.List;
import java.util.Map;

/**
 * The events of a page's bridge: each form that the page posts through app.fetch goes to the
 * listener, its path being the event's category.
 */
public class BrowserJsEventHandler implements JsEventHandler {
    private Listener listener;

    /**
     * The bridge is not kept; events arrive only through onPostForm.
     */
    public BrowserJsEventHandler(JsBridge bridge) {
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onPostForm(String url, Map<String, String> params, List<b_2> headers) {
        // Forms posted before setListener are dropped, not queued.
        if (listener != null) {
            listener.onEvent(url, params, headers);
        }
    }
}
