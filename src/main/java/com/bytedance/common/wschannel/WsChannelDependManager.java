/*
 * A process-wide facade over an IWsChannelDepend adapter. Each call is delegated to the current
 * adapter, with a fixed fallback when none is set. inst() creates the single instance lazily and
 * installs WsChannelDependAdapter.inst() as its adapter on first use, and setAdapter can replace
 * that adapter later, even with null.
 */
package com.bytedance.common.wschannel;

import android.content.Context;

import com.bytedance.common.wschannel.channel.IWsChannelDepend;
import com.bytedance.common.wschannel.channel.WsChannelDependAdapter;

public class WsChannelDependManager implements IWsChannelDepend {

    private static WsChannelDependManager sWsChannelDependManager;
    private IWsChannelDepend mWsChannelDependAdapter;

    private WsChannelDependManager() {

    }

    public static WsChannelDependManager inst() {
        // Double-checked: the outer test skips the lock once the instance exists, and the inner
        // test stops two threads that both passed the outer test from each building an instance.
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

    @Override
    public void setAdapter(IWsChannelDepend adapter) {
        mWsChannelDependAdapter = adapter;
    }

    @Override
    public boolean loggerDebug() {
        // With no adapter, logging counts as off and the network type is 0, while loggerD and
        // loadLibrary do nothing.
        if (mWsChannelDependAdapter != null) {
            return mWsChannelDependAdapter.loggerDebug();
        }
        return false;
    }

    @Override
    public void loggerD(String tag, String msg) {
        if (mWsChannelDependAdapter != null) {
            mWsChannelDependAdapter.loggerD(tag, msg);
        }
    }

    @Override
    public void loadLibrary(Context context, String libName) {
        if (mWsChannelDependAdapter != null) {
            mWsChannelDependAdapter.loadLibrary(context, libName);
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
