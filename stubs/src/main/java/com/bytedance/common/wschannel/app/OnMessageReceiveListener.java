package com.bytedance.common.wschannel.app;

import com.bytedance.common.wschannel.event.ConnectionState;
import com.bytedance.common.wschannel.model.WsChannelMsg;

import org.json.JSONObject;

/**
 * Stand-in for the channel SDK's app listener (given to WsChannelSdk.init): the frames for the
 * app's component and the connection events ({type, state, url[, error]}) of the long connection.
 */
public interface OnMessageReceiveListener {
    void onReceiveConnectEvent(ConnectionState state, JSONObject connection);

    void onReceiveMsg(WsChannelMsg msg);
}
