/*
 * Implements IWsChannelDepend as a singleton that forwards logging checks, native library loading
 * and network-type queries to shared utility classes.
 */
package com.bytedance.common.wschannel.channel;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.j;
import com.bytedance.common.utility.library.LibraryLoader;

public class WsChannelDependAdapter implements IWsChannelDepend {
    public static WsChannelDependAdapter INSTANCE = new WsChannelDependAdapter();

    private WsChannelDependAdapter() {

    }

    public static WsChannelDependAdapter inst() {
        return INSTANCE;
    }

    @Override
    public boolean loggerDebug() {
        return Logger.isDebug();
    }

    @Override
    public void loggerD(String tag, String msg) {
        Logger.d(tag, msg);
    }

    @Override
    public void loadLibrary(Context context, String lib) {
        LibraryLoader.loadLibrary(context, lib);
    }

    @Override
    public int getNetworkType(Context context) {
        // Reports the enum constant's ordinal, so reordering that enum's constants changes the
        // integers callers receive.
        return j.e(context).ordinal();
    }

    @Override
    public void setAdapter(IWsChannelDepend adapter) {
    }
}
