package com.bytedance.common.wschannel.channel;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * One long connection: opened with the app's parameters and the frontier urls, told of app and
 * network state, sending frames; what it receives goes to the client given to init.
 */
public interface IWsChannelClient extends IMessageHandler {
    /**
     * The connection reports frames and events to client. The caller may pass itself.
     */
    void init(Context context, IWsChannelClient client);

    void destroy();

    void onAppStateChanged(int state);

    void onNetworkStateChanged(int state);

    boolean isConnected();

    void openConnection(Map<String, Object> params, List<String> urls);

    void stopConnection();

    void onParameterChange(Map<String, Object> params, List<String> urls);

    /**
     * The boolean is the implementation's report of whether the frame went out.
     */
    boolean sendMessage(byte[] payload);
}
