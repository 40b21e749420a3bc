package com.edu.android.common.jsbridge;

import org.json.JSONObject;

/**
 * What the bridge's parts tell the bridge: the page loading (JsWebViewClient), a url the page
 * loads (which may be a call of the bridge's scheme), the page reporting that it shows normally,
 * and the answer of a call for the page's callback (JsBridgeHandler).
 */
public interface JsEventListener {
    void onPageStateNormal();

    void sendCallback(String callbackId, JSONObject result);

    void onLoadResource(String url);

    /**
     * Returns true when the bridge took the url, so the WebView must not load it.
     */
    boolean shouldOverrideUrlLoading(String url);

    void onPageFinished(String url);

    void onPageStarted();
}
