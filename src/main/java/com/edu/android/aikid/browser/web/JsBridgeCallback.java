package com.edu.android.aikid.browser.web;

import com.edu.android.common.jsbridge.JsCallback;
import com.edu.android.common.jsbridge.JsMessage;

import java.util.List;

import org.json.JSONObject;

/**
 * Logs each bridge call of the web page screen with its result, and whether it is a public one.
 */
public class JsBridgeCallback implements JsCallback {
    @Override
    public void onResult(List<String> funcList, JsMessage jsMessage, JSONObject jsResult) {
        // Public means funcList names the call. The result is logged whole, as its JSON text.
        com.bytedance.common.utility.h.b("jsbridge", jsMessage.func
                + (funcList.contains(jsMessage.func) ? " (public) " : " ") + jsResult);
    }
}
