/*
 * Handles one bridge message and writes its output into the given JSON result object.
 */
package com.edu.android.common.jsbridge;

import org.json.JSONObject;

public interface JsHandler {
    boolean handle(JsMessage jsMessage, JSONObject jsResult) throws Exception;
}
