/*
 * Mutable holder of one session's engine state: identity and channel strings, counters, and a
 * video-settings object it owns. reset forgets only the channel; clear also drops identity, token,
 * thumbnails and version and resets the video settings, but leaves client role and network quality
 * unchanged.
 */
package com.bytedance.livestream.modules.rtc.engine;

public class EngineConfig
{
    public int mClientRole;
    public int mVersion;
    public final CurrentVideoSettings mVideoSettings = new CurrentVideoSettings();
    public int mNetworkQuality;
    public int mUid;

    public String mToken;
    public String mChannel;
    public String mAccount;
    public String mThumbnail;
    public String mRemoteThumbnail;

    public void reset()
    {
        mChannel = null;
    }

    public void clear()
    {
        mUid = 0;
        mAccount = null;
        mToken = null;
        mThumbnail = null;
        mRemoteThumbnail = null;
        mVersion = 0;
        reset();
        mVideoSettings.reset();
    }
}
