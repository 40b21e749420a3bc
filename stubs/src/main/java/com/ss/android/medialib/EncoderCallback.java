package com.ss.android.medialib;

import android.view.Surface;

/**
 * Stand-in for the media library's encoder callback: what the native face-beauty invoker asks of
 * the Java side's hardware encoder (FaceBeautyManager implements it).
 */
public interface EncoderCallback {
    void setColorFormat(int colorFormat);

    Surface initHardEncoder(int width, int height, int fps, int bps, boolean useSurface);

    void uninitHardEncoder();

    void encodeData(byte[] data, int bufferSize, boolean copy);

    int setEncoderParams(int width, int height, int fps, boolean force);

    void writeOutput(byte[] data, int isConfigFrame, int len, int flags);

    void setCodecConfig(byte[] data);

    void release();
}
