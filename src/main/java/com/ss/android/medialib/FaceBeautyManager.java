/*
 * Connects a FaceBeautyInvoker with an AvcEncoder. The constructor registers this object as the
 * invoker's encoder caller, and the EncoderCallback methods below forward encoder work to the
 * encoder and pass encoded output and codec config back to the invoker. The encoder sits in a
 * static field, so all instances share one. encodeData, setEncoderParams and uninitHardEncoder
 * skip their work while it is null.
 */
package com.ss.android.medialib;

import android.util.Log;
import android.view.Surface;

public class FaceBeautyManager implements EncoderCallback {
    private FaceBeautyInvoker invoker;
    private static volatile FaceBeautyManager instance;
    private static final String TAG = "l";
    private static AvcEncoder encoder = null;

    public FaceBeautyManager() {
        invoker = new FaceBeautyInvoker();
        invoker.setEncoderCaller(this);
    }

    public int setHardEncoderEnabled(boolean enabled) {
        return invoker.setHardEncoderStatus(enabled);
    }

    @Override
    public void setColorFormat(int colorFormat) {
        invoker.setColorFormat(colorFormat);
    }

    @Override
    public Surface initHardEncoder(int width, int height, int fps, int bps, boolean b) {
        Log.e("GPUImage", "FaceBeautyManager onInitHardEncoder == enter");
        Surface surface = null;
        Log.e("GPUImage", "width = " + width + "\theight = " + height);
        if (encoder == null) {
            encoder = new AvcEncoder();
        }
        encoder.setCallback(this);
        if ((surface = encoder.initEncoder(width, height, fps, bps, b)) == null) {
            encoder = null;
            setHardEncoderEnabled(false);
            return null;
        } else {
            Log.e("GPUImage", "====== initAVCEncoder succeed ======");
            setHardEncoderEnabled(true);
        }
        Log.e("GPUImage", "FaceBeautyManager onInitHardEncoder == exit");
        return surface;
    }

    @Override
    public void uninitHardEncoder() {
        Log.e("GPUImage", "FaceBeautyManager onUninitHardEncoder == enter");
        if (encoder != null) {
            encoder.uninitEncoder();
            encoder = null;
            Log.e("GPUImage", "====== uninitAVCEncoder ======");
        }
        Log.e("GPUImage", "FaceBeautyManager onUninitHardEncoder == exit");
    }

    @Override
    public void encodeData(byte[] data, int bufferSize, boolean copy) {
        Log.e("GPUImage", "FaceBeautyManager onEncoderData == enter");
        if (encoder != null) {
            encoder.encode(data, bufferSize, copy);
        }
        Log.e("GPUImage", "FaceBeautyManager onEncoderData == exit");
    }

    @Override
    public int setEncoderParams(int width, int height, int fps, boolean force) {
        Log.d(TAG, "onEncoderData: ...");
        int ret = 0;
        if (encoder != null) {
            ret = encoder.encodeFrame(width, height, fps, force);
        }
        return ret;
    }

    @Override
    public void writeOutput(byte[] data, int isConfigFrame, int len, int flags) {
        invoker.writeFile(data, data.length, isConfigFrame, flags);
    }

    @Override
    public void setCodecConfig(byte[] data) {
        Log.d(TAG, "onSetCodecConfig: data size = " + data.length);
        invoker.setCodecConfig(data, data.length);
    }

    @Override
    public void release() {
    }

}
