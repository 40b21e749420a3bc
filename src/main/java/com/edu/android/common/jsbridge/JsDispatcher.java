/*
 * Sends a bridge message to its handling code and reports the outcome through a JsCallback;
 * isSupported tells whether a message can be dispatched.
 */
package com.edu.android.common.jsbridge;

import org.json.JSONObject;

public interface JsDispatcher {
    void dispatch(JsMessage jsMessage, JSONObject result, String errorMsg, JsCallback callback);

    boolean isSupported(JsMessage jsMessage);
}
