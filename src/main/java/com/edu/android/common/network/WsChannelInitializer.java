package com.edu.android.common.network;

import android.app.Application;

import com.bytedance.common.wschannel.WsChannelSdk;
import com.edu.android.common.wschannel.WsMessageDispatcher;

/**
 * Passes the Application and the shared WsMessageDispatcher instance to WsChannelSdk.
 */
public class WsChannelInitializer {

    public static void init(Application application){
        WsChannelSdk.init(application, WsMessageDispatcher.getInstance());
    }
}
