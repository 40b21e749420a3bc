package com.edu.android.aikid.browser.web;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.edu.android.common.jsbridge.JsWebViewClient;

/**
 * The web pages' client: hands the page's urls to the JS bridge (JsWebViewClient) and, with an
 * offline package set, answers the requests that the package holds from it.
 */
public class BaseWebViewClient extends JsWebViewClient {
    private com.bytedance.ies.a.a_2 offlineConfig;

    public void setOfflineConfig(com.bytedance.ies.a.a_2 offlineConfig) {
        this.offlineConfig = offlineConfig;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Without an offline config, every request goes to the bridge client's default handling.
        if (offlineConfig != null) {
            WebResourceResponse response = offlineConfig.shouldInterceptRequest(request.getUrl().toString());
            // A url the package does not hold gives null and falls through, so a partial package
            // still loads.
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(view, request);
    }
}
