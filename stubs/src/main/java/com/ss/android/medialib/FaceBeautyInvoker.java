package com.ss.android.medialib;

/**
 * Stand-in for the media library's native face-beauty invoker (the library that renders the
 * camera with the beauty filters and writes the recording). No native library is here: it keeps
 * nothing and writes nothing, and every call answers 0.
 */
public class FaceBeautyInvoker {
    public void setEncoderCaller(EncoderCallback callback) {
    }

    public int setHardEncoderStatus(boolean enabled) {
        return 0;
    }

    public void setColorFormat(int colorFormat) {
    }

    public void writeFile(byte[] data, int length, int isConfigFrame, int flags) {
    }

    public void setCodecConfig(byte[] data, int length) {
    }
}
