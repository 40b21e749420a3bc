package com.bytedance.common.wschannel.channel;

import org.json.JSONObject;

/**
 * Receives what the long connection delivers: each frame, and each connection event
 * {type: 0 error / 1 state, state: 0..4, url[, error]}.
 */
public interface IMessageHandler {
    /**
     * Called once for each frame the connection receives, with its bytes.
     */
    void onMessage(byte[] data);

    void onConnection(JSONObject connection);
}
