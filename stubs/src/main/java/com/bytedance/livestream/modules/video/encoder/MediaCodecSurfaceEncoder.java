package com.bytedance.livestream.modules.video.encoder;

import android.view.Surface;

/**
 * Stand-in for the live SDK's H.264 encoder (MediaCodec fed through an input surface). There is no
 * device encoder here: it has no input surface and drains no packets. No device is on its lists.
 */
public class MediaCodecSurfaceEncoder {
    public MediaCodecSurfaceEncoder(int width, int height, int bitrate, int fps, int gopSize) {
    }

    public static boolean IsInNotSupportedList() {
        return false;
    }

    public static boolean IsNotSupportSoftEncodeList() {
        return false;
    }

    public Surface getInputSurface() {
        return null;
    }

    /** Copies the next encoded packet into the array; none here, so 0 bytes. */
    public long pullH264StreamFromDrainEncoderFromNative(byte[] encodePacket) {
        return 0;
    }

    public long getLastPresentationTimeUs() {
        return 0;
    }

    public void shutdown() {
    }
}
