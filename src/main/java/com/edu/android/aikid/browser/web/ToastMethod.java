/*
 * Answers the page's toast call, setting code 1 after showing the text, or code 0 when there is no
 * text, and returns true either way.
 */
package com.edu.android.aikid.browser.web;

import android.text.TextUtils;

import com.edu.android.common.app.AppContext;
import com.edu.android.common.jsbridge.JsHandler;
import com.edu.android.common.jsbridge.JsMessage;

import org.json.JSONObject;

/**
 * The page's "toast": shows params.text as a toast.
 */
public class ToastMethod implements JsHandler {
    @Override
    public boolean handle(JsMessage jsMessage, JSONObject jsResult) throws Exception {
        String text = jsMessage.params == null ? null : jsMessage.params.optString("text");
        // optString gives "" for a missing key, so absent params and absent text both end as code
        // 0.
        if (TextUtils.isEmpty(text)) {
            jsResult.put("code", 0);
        } else {
            com.bytedance.common.utility.n.a(AppContext.getInstance(), text);
            jsResult.put("code", 1);
        }
        return true;
    }
}
