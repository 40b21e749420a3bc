package com.bytedance.common.wschannel.channel;

import android.content.Context;

/** What the channel needs from its host: logging, native library loading and the network type. */
public interface IWsChannelDepend {
    void setAdapter(IWsChannelDepend adapter);

    boolean loggerDebug();

    void loggerD(String tag, String msg);

    void loadLibrary(Context context, String libName);

    /**
     * How the type is coded as an int is up to the host.
     */
    int getNetworkType(Context context);
}
