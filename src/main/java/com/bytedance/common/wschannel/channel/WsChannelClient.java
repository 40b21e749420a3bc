/*
 * Every IWsChannelClient call is forwarded unchanged to the MySelfChannelImpl this instance owns,
 * while the two IMessageHandler callbacks go to the handler given to inst. The channel delivers
 * what it receives to the client passed to init, so frames and events reach the handler only when
 * that client is this instance or leads back to it.
 */
package com.bytedance.common.wschannel.channel;

import android.content.Context;

import com.bytedance.common.wschannel.MySelfChannelImpl;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The channel service's client: it drives the long connection (MySelfChannelImpl) and hands what
 * that receives to the service's handler.
 */
public class WsChannelClient implements IWsChannelClient {
    private final IMessageHandler mHandler;
    /**
     * Each instance makes its own connection object, and inst never shares one.
     */
    private final IWsChannelClient mChannel = new MySelfChannelImpl();

    private WsChannelClient(IMessageHandler handler) {
        mHandler = handler;
    }

    public static IWsChannelClient inst(IMessageHandler handler) {
        return new WsChannelClient(handler);
    }

    @Override
    public void init(Context context, IWsChannelClient client) {
        // The client argument is passed through as the channel's receiver; this instance does not
        // put itself in its place.
        mChannel.init(context, client);
    }

    @Override
    public void destroy() {
        mChannel.destroy();
    }

    @Override
    public void onAppStateChanged(int state) {
        mChannel.onAppStateChanged(state);
    }

    @Override
    public void onNetworkStateChanged(int state) {
        mChannel.onNetworkStateChanged(state);
    }

    @Override
    public boolean isConnected() {
        return mChannel.isConnected();
    }

    @Override
    public void openConnection(Map<String, Object> params, List<String> urls) {
        mChannel.openConnection(params, urls);
    }

    @Override
    public void stopConnection() {
        mChannel.stopConnection();
    }

    @Override
    public void onParameterChange(Map<String, Object> params, List<String> urls) {
        mChannel.onParameterChange(params, urls);
    }

    @Override
    public boolean sendMessage(byte[] payload) {
        return mChannel.sendMessage(payload);
    }

    @Override
    public void onMessage(byte[] data) {
        mHandler.onMessage(data);
    }

    @Override
    public void onConnection(JSONObject connection) {
        mHandler.onConnection(connection);
    }
}
