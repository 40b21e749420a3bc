/*
 * Plain data holder for one bridge message: its type, callback id, function name, JSON parameters,
 * version and callback flag.
 */
package com.edu.android.common.jsbridge;

import org.json.JSONObject;

public class JsMessage {
    public String type;
    public String callbackId;
    public String func;
    public JSONObject params;
    public int version;
    /**
     * Defaults to true, so a message gets a callback unless this is cleared.
     */
    public boolean shouldCallback = true;//是否发送回调

    @Override
    public String toString() {
        // Leaves out shouldCallback and labels callbackId as callback_id.
        return "JsMsg{" +
                "type='" + type + '\'' +
                ", callback_id='" + callbackId + '\'' +
                ", func='" + func + '\'' +
                ", params=" + params +
                ", version=" + version +
                '}';
    }
}
