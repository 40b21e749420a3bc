package com.edu.android.common.network;

import android.app.Application;

import com.bytedance.common.wschannel.WsChannelSdk;
import com.edu.android.common.socket.SocketManager;

/**
 * Passes the Application and the shared SocketManager instance to WsChannelSdk.
 */
public class WsChannelInitializer {

    public static void init(Application application){
        WsChannelSdk.init(application, SocketManager.getInstance());
    }
}
