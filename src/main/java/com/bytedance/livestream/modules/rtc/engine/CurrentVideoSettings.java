/*
 * Holds a video profile index, bit rate and frame rate; construction and reset set only the
 * profile index, leaving the other two as they are.
 */
package com.bytedance.livestream.modules.rtc.engine;

public class CurrentVideoSettings
{
    public int mProfileIndex;
    public int mBitRate;
    public int mFrameRate;

    public CurrentVideoSettings()
    {
        reset();
    }

    public void reset()
    {
        mProfileIndex = 8;
    }
}
