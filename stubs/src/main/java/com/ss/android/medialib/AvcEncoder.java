package com.ss.android.medialib;

import android.view.Surface;

/**
 * Stand-in for the media library's hardware H.264 encoder (MediaCodec). There is no device encoder
 * here: initEncoder gives no input surface, so FaceBeautyManager turns hard encoding off, and
 * nothing is encoded.
 */
public class AvcEncoder {
    public void setCallback(EncoderCallback callback) {
    }

    public Surface initEncoder(int width, int height, int fps, int bps, boolean useSurface) {
        return null;
    }

    public void uninitEncoder() {
    }

    public void encode(byte[] data, int bufferSize, boolean copy) {
    }

    /** Encodes the frame drawn into the input surface; none here, so 0 bytes. */
    public int encodeFrame(int width, int height, int fps, boolean force) {
        return 0;
    }
}
