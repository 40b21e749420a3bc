/*
 * Callback that receives a bridge message's JSON result together with a list of function names.
 */
package com.edu.android.common.jsbridge;

import java.util.List;

import org.json.JSONObject;

public interface JsCallback {
    void onResult(List<String> funcList, JsMessage jsMessage, JSONObject jsResult);
}
