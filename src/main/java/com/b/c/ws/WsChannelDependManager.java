/*
 * Gives the process one shared IWsChannelDepend that forwards debug-flag checks, debug logging,
 * native library loading and network-type queries to a replaceable adapter. inst() installs
 * WsChannelDependAdapter.inst() as the adapter when it first builds the instance, and setAdapter
 * can swap it later. Each forwarding method checks the adapter for null first, and without one it
 * does nothing or returns false or 0.
 */
package com.b.c.ws;

import android.content.Context;

import com.bytedance.common.wschannel.channel.IWsChannelDepend;
import com.bytedance.common.wschannel.channel.WsChannelDependAdapter;

public class WsChannelDependManager implements IWsChannelDepend {

    private IWsChannelDepend mWsChannelDependAdapter;
    private static WsChannelDependManager sWsChannelDependManager;

    /**
     * The outer null check skips the lock once the instance exists. The inner check runs under the
     * class lock and stops two threads that both saw null from each building an instance.
     */
    public static WsChannelDependManager inst() {
        if (sWsChannelDependManager == null) {
            synchronized (WsChannelDependManager.class) {
                if (sWsChannelDependManager == null) {
                    sWsChannelDependManager = new WsChannelDependManager();
                    sWsChannelDependManager.setAdapter(WsChannelDependAdapter.inst());
                }
            }
        }
        return sWsChannelDependManager;
    }

    private WsChannelDependManager() {

    }

    @Override
    public void setAdapter(IWsChannelDepend adapter) {
        mWsChannelDependAdapter = adapter;
    }

    @Override
    public boolean loggerDebug() {
        if (mWsChannelDependAdapter != null) {
            return mWsChannelDependAdapter.loggerDebug();
        }
        return false;
    }

    @Override
    public void loggerD(String tag, String message) {
        if (mWsChannelDependAdapter != null) {
            mWsChannelDependAdapter.loggerD(tag, message);
        }
    }

    @Override
    public void loadLibrary(Context context, String libraryName) {
        if (mWsChannelDependAdapter != null) {
            mWsChannelDependAdapter.loadLibrary(context, libraryName);
        }
    }

    @Override
    public int getNetworkType(Context context) {
        if (mWsChannelDependAdapter != null) {
            return mWsChannelDependAdapter.getNetworkType(context);
        }
        return 0;
    }
}
