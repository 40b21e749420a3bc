package com.bytedance.livestream.modules;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Stand-in for the live SDK's native library (liblivestream), its RTMP push: the host loads it as a
 * Robolectric shadow of the {@code native} methods of {@link LiveBroadcastWrapper}, listed in
 * robolectric.properties (with {@link com.bytedance.livestream.modules.audio.ShadowAudioProcessorImpl}
 * and {@link com.bytedance.livestream.modules.video.display.ShadowAbsDisplayController}). The push
 * connects to the RTMP address it is given only as far as telling connected or failed; nothing is
 * encoded or sent.
 */
@Implements(className = "com.bytedance.livestream.modules.LiveBroadcastWrapper", isInAndroidSdk = false)
public class ShadowLiveBroadcastWrapper {
    private static final String TAG = "livestream";
    private static final int CONNECT_TIMEOUT_MS = 3000;

    @RealObject
    private Object wrapper;
    private Socket connection;

    /** 0 once connected, -1 when the address is unreachable. */
    @Implementation
    protected int startNativeConsumer(String publishUrl, int videoWidth, int videoHeight, int framerate, int videoBitrate,
                                      int audioSampleRate, int audioChannels, int audioBitRate, boolean needAudio,
                                      boolean videoMode, int profileLevelId) {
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
        synchronized (this) {
            close(connection);
            connection = socket;
        }
        return 0;
    }

    @Implementation
    protected synchronized void nativeStopLive() {
        close(connection);
        connection = null;
    }

    private static void close(Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
