/*
 * Fields are package-private so that LiveConfig.Builder in the same package can set them, and the
 * getters are how other packages read them. Width, height and cameraMode are also public, so they
 * can be changed directly without the builder.
 */
package com.bytedance.livestream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * The parameters of one broadcast, filled by LiveConfig.Builder. The defaults pass Livestream's
 * range checks: 480x360 portrait, 15 fps, 500/200/800 kbit/s, 44100 Hz, 9 retries, a volume
 * report every 100 ms and no shared EGL context.
 */
public class LiveParas {
    /**
     * Empty until publishURL sets it.
     */
    String publishUrl = "";
    public int width = 480;
    public int height = 360;
    int framerate = 15;
    /**
     * Rates are in bit/s, so 500000 is the 500 kbit/s target.
     */
    int bitrate = 500000;
    int minBitrate = 200000;
    int maxBitrate = 800000;
    int audiosamplerate = 44100;
    /**
     * Both flags default to false, Java's default for a boolean field.
     */
    boolean hardencode;
    boolean videoMode;
    int maxRetryTimes = 9;
    int profileLevelId = 1;
    public int cameraMode = 0;
    /**
     * Null unless volumeListener was called, and getmVolumeListener then returns null.
     */
    Livestream.IAudioVolumeListener volumeListener;
    long duration = 100;
    EGLContext sharedContext = EGL10.EGL_NO_CONTEXT;

    public String getPublishUrl() {
        return publishUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFramerate() {
        return framerate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getMaxBitrate() {
        return maxBitrate;
    }

    public int getMinBitrate() {
        return minBitrate;
    }

    public int getAudiosamplerate() {
        return audiosamplerate;
    }

    public boolean isHardencode() {
        return hardencode;
    }

    public boolean isVideoMode() {
        return videoMode;
    }

    public int getMaxRetryTimes() {
        return maxRetryTimes;
    }

    public int getProfileLevelId() {
        return profileLevelId;
    }

    public int getCameraMode() {
        return cameraMode;
    }

    public Livestream.IAudioVolumeListener getmVolumeListener() {
        return volumeListener;
    }

    /** Milliseconds between two volume reports. */
    public long getDuration() {
        return duration;
    }

    public EGLContext getSharedContext() {
        return sharedContext;
    }
}
