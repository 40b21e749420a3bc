/*
 * Passes WebView page and resource events on to an optional JsEventListener, and logs resource
 * loads and URL overrides. With no listener set, URL loading is never overridden and the other
 * events reach only the WebViewClient defaults.
 */
package com.edu.android.common.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JsWebViewClient extends WebViewClient {

    private static final String TAG = "a";
    private JsEventListener eventListener;

    /**
     * Passing null stops the forwarding, because every callback checks for null.
     */
    public void setEventListener(JsEventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        com.bytedance.common.utility.h.b(TAG, "onLoadResource.." + url);
        if (eventListener != null) {
            eventListener.onLoadResource(url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        com.bytedance.common.utility.h.b(TAG, "shouldOverrideUrlLoading.." + url);
        if (this.eventListener != null) {
            // The listener decides the outcome: true means the WebView does not load the URL
            // itself.
            return this.eventListener.shouldOverrideUrlLoading(url);
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (this.eventListener != null) {
            this.eventListener.onPageFinished(url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (this.eventListener != null) {
            // Only this event is passed on without its URL and favicon.
            this.eventListener.onPageStarted();
        }
    }

}
