package com.edu.android.common.socket;

import com.bytedance.common.wschannel.app.OnMessageReceiveListener;
import com.bytedance.common.wschannel.event.ConnectionState;
import com.bytedance.common.wschannel.model.WsChannelMsg;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's listener of the websocket channel (WsChannelInitializer gives it to WsChannelSdk at
 * start-up): each frame's payload, as text, and each connection state go to every SocketListener
 * added, such as the live class's.
 */
public class SocketManager implements OnMessageReceiveListener {
    public interface SocketListener {
        void onMessage(String message);

        void onConnectionStateChanged(ConnectionState state);
    }

    private static final SocketManager instance = new SocketManager();
    /**
     * Copy-on-write so a listener may add or remove listeners while a message is being handed out;
     * each dispatch sees a snapshot.
     */
    private final CopyOnWriteArrayList<SocketListener> listeners = new CopyOnWriteArrayList<>();

    public static SocketManager getInstance() {
        return instance;
    }

    public void addListener(SocketListener listener) {
        // Adding the same listener twice still delivers each message once.
        listeners.addIfAbsent(listener);
    }

    public void removeListener(SocketListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceiveMsg(WsChannelMsg msg) {
        // Decoded once as UTF-8, and the same string goes to every listener.
        String message = new String(msg.getPayload(), StandardCharsets.UTF_8);
        for (SocketListener listener : listeners) {
            listener.onMessage(message);
        }
    }

    @Override
    public void onReceiveConnectEvent(ConnectionState state, JSONObject connection) {
        // The connection's JSON details are not passed on.
        for (SocketListener listener : listeners) {
            listener.onConnectionStateChanged(state);
        }
    }
}
