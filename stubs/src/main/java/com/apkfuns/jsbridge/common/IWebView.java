package com.apkfuns.jsbridge.common;

import android.content.Context;

/**
 * Part of the stand-in for the JsBridge library: the web view that the bridge injects its script
 * into and answers the page through; its context is the modules' context.
 */
public interface IWebView {
    void loadUrl(String url);

    Context getContext();
}
