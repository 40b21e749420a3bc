package com.bytedance.livestream.natives;

import android.util.Log;

import com.bytedance.livestream.modules.video.display.AbsDisplayController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the live SDK's native library (liblivestream: RTMP push, GL renderer, H.264 and AAC
 * encoders), whose native methods the Java classes hand on to. The push connects to the RTMP
 * address it is given only as far as telling connected or failed; nothing is encoded or sent. The
 * renderer calls the Java side back as the native one does (the camera texture, the encoder);
 * SEI messages go to logcat (tag "livestream").
 */
public class LivestreamLibrary {
    private static final String TAG = "livestream";
    private static final int CONNECT_TIMEOUT_MS = 3000;
    private static final Map<Object, Socket> connections = new HashMap<>();
    private static int textures;
    private static int audioQueues;

    /** LiveBroadcastWrapper.startNativeConsumer: 0 once connected, -1 when the address is unreachable. */
    public static int startConsumer(Object wrapper, String publishUrl) {
        Socket socket = new Socket();
        try {
            URI uri = URI.create(publishUrl);
            socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 1935 : uri.getPort()),
                    CONNECT_TIMEOUT_MS);
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "connect " + publishUrl + " failed: " + e);
            close(socket);
            return -1;
        }
        Log.i(TAG, "connected " + publishUrl);
        synchronized (connections) {
            close(connections.put(wrapper, socket));
        }
        return 0;
    }

    /** LiveBroadcastWrapper.nativeStopLive. */
    public static void stopLive(Object wrapper) {
        synchronized (connections) {
            close(connections.remove(wrapper));
        }
    }

    private static void close(Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    /** AbsDisplayController.nativeprepareEGLContext: the camera texture is made and its preview started. */
    public static void prepareEGLContext(AbsDisplayController controller) {
        int texture;
        synchronized (LivestreamLibrary.class) {
            texture = ++textures;
        }
        controller.startPreviewFromNative(texture, false);
    }

    /** AbsDisplayController.nativedestroyEGLContext: the encoder goes with the GL context. */
    public static void destroyEGLContext(AbsDisplayController controller) {
        controller.closeMediaCodecCalledFromNative();
    }

    /** AbsDisplayController.nativestartEncoding: a hardware encoder is asked of the Java side. */
    public static void startEncoding(AbsDisplayController controller, int width, int height, int bitrate,
                                     int fps, boolean useMediaCodec, int frameInterval) {
        if (useMediaCodec) {
            controller.createMediaCodecSurfaceEncoderFromNative(width, height, bitrate, fps, frameInterval);
        }
    }

    /** AbsDisplayController.SetSeiInfo: the SEI message that the next video frame would carry. */
    public static void setSeiInfo(String message) {
        Log.i(TAG, "sei " + message);
    }

    /** AudioProcessorImpl.init: a handle of a new audio queue. */
    public static synchronized int initAudioQueue(int samplingRate, int bufferSamples) {
        return ++audioQueues;
    }
}
