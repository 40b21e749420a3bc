/*
 * Bridge handler that logs each incoming JsMessage, passes it to a registered listener, then lets
 * the base JsBridgeHandler handle it and returns that result.
 */
package com.edu.android.aikid.teach.jsbridge;

import com.bytedance.common.utility.Logger;
import com.edu.android.common.jsbridge.JsBridge;
import com.edu.android.common.jsbridge.JsBridgeHandler;
import com.edu.android.common.jsbridge.JsMessage;

import org.json.JSONObject;

public class JsBridgeCallHandler extends JsBridgeHandler {

    public interface JsCallListener {
        void onCall(JsMessage jsMessage);
    }

    private JsCallListener listener;

    public void setListener(JsCallListener listener) {
        this.listener = listener;
    }

    public JsBridgeCallHandler(JsBridge bridge) {
        super(bridge);
    }

    @Override
    public boolean handle(JsMessage message, JSONObject bridgeContainer) throws Exception {
        Logger.d("jsbridge", "call..." + message.toString());
        // The listener is called unconditionally, so setListener must run before the first message
        // arrives. The listener sees the message before the base handling does.
        listener.onCall(message);
        return super.handle(message, bridgeContainer);
    }
}
