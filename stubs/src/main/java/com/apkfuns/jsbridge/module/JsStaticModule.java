package com.apkfuns.jsbridge.module;

import android.content.Context;

/**
 * Part of the stand-in for the JsBridge library: a module whose @JSBridgeMethod methods the page
 * calls straight on window.&lt;protocol&gt;; its context is the web view's.
 */
public abstract class JsStaticModule {
    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
