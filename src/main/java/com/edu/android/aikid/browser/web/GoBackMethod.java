package com.edu.android.aikid.browser.web;

import com.edu.android.aikid.browser.activity.WebViewFragment;
import com.edu.android.common.jsbridge.JsHandler;
import com.edu.android.common.jsbridge.JsMessage;

import org.json.JSONObject;

/**
 * The page's "goBack": the page took the back press (the "onGoBack" event) itself, so the screen's
 * own back, due a moment after the event, is called off.
 */
public class GoBackMethod implements JsHandler {
    private final WebViewFragment fragment;

    public GoBackMethod(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean handle(JsMessage jsMessage, JSONObject jsResult) throws Exception {
        // false calls off the pending back rather than running it. The code 1 tells the page the
        // call was handled.
        fragment.handleGoBack(false);
        jsResult.put("code", 1);
        return true;
    }
}
