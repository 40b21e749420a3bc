/*
 * Turns each start intent from the channel service into a call on the listener that
 * WsChannelSdk.init stored, choosing by the intent's action. Every path returns START_NOT_STICKY,
 * so the system does not recreate the service just to finish a start.
 */
package com.bytedance.common.wschannel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bytedance.common.utility.h;
import com.bytedance.common.wschannel.event.ConnectionState;
import com.bytedance.common.wschannel.model.WsChannelMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's component of the websocket channel: the channel service starts it with each frame of
 * the app's api (receive.payload), each connection event (receive.connection) and the outcome of
 * each frame the app sent (send.payload). Frames and events go to WsChannelSdk's listener.
 */
public class WsClientService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Reached only by start intents, so binding gives no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        // Before init has set a listener in this process, or for an intent without an action, the
        // intent is dropped and nothing is kept for later.
        if (WsChannelSdk.sListener == null || action == null) {
            return START_NOT_STICKY;
        }
        // The extras carry WsChannelMsg parcelables, which need this class loader to be
        // unmarshalled.
        intent.setExtrasClassLoader(WsChannelMsg.class.getClassLoader());
        if ("com.bytedance.article.wschannel.receive.payload".equals(action)) {
            WsChannelMsg msg = intent.getParcelableExtra("payload");
            if (msg != null) {
                WsChannelSdk.sListener.onReceiveMsg(msg);
            }
        } else if ("com.bytedance.article.wschannel.receive.connection".equals(action)) {
            try {
                JSONObject connection = new JSONObject(intent.getStringExtra("connection"));
                int state = connection.optInt("state");
                ConnectionState[] states = ConnectionState.values();
                // A missing state reads as 0, the first constant, while a value outside the
                // ordinals, such as -1, becomes CONNECT_UNKNOWN.
                WsChannelSdk.sListener.onReceiveConnectEvent(state >= 0 && state < states.length ? states[state]
                        : ConnectionState.CONNECT_UNKNOWN, connection);
            } catch (JSONException e) {
                h.b("WsClientService", "bad connection event: " + e);
            }
        } else if ("com.bytedance.article.wschannel.send.payload".equals(action)) {
            // The send outcome is only logged, and the listener is not told.
            h.b("WsClientService", "send result = " + intent.getBooleanExtra("send_result", false)
                    + " payload md5 = " + intent.getStringExtra("payload_md5"));
        }
        return START_NOT_STICKY;
    }
}
