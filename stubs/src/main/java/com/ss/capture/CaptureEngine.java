package com.ss.capture;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.ss.camera.CameraSettings;
import com.ss.render.EffectRender;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the capture SDK: the camera, rendered through the effect engine (face detection,
 * filters and stickers) into a GLSurfaceView, each rendered texture handed on. There is no camera
 * or GPU here: once started, a thread of its own (the GL thread, with a GL context of its own)
 * hands on a texture of the settings' size 30 times a second and, while face detection is on,
 * the number of faces that {@link #setFaceCount} gave (a test or the launcher sets it; 1, a child
 * in front of the camera, until then). The filter applied or cleared goes to logcat (tag
 * "CaptureEngine").
 */
public class CaptureEngine {
    private static final String TAG = "CaptureEngine";
    private static final long FRAME_INTERVAL_MS = 1000 / 30;
    private static volatile int faceCount = 1;

    public interface FrameCallback {
        void onFrameAvailable(EGLContext context, int textureId, int width, int height, int degree, long timestamp);
    }

    private final CameraSettings settings;
    private final EGLContext glContext = new EGLContext() {
        @Override
        public GL getGL() {
            return null;
        }
    };
    private volatile FrameCallback frameCallback;
    private volatile EffectRender.OnRefreshFaceDataListener faceListener;
    private volatile boolean faceDetection;
    private Thread glThread;
    private volatile boolean running;

    /** The faces in front of the camera from now on. */
    public static void setFaceCount(int count) {
        faceCount = count;
    }

    public CaptureEngine(Context context, GLSurfaceView surfaceView, boolean front, CameraSettings settings) {
        this.settings = settings;
    }

    public void setup(String effectPath, String deviceModel, boolean b, boolean mirrored) {
        Log.i(TAG, "effect resources " + effectPath);
    }

    public void setFrameCallback(FrameCallback callback) {
        frameCallback = callback;
    }

    /** Sets the listener of the face data. */
    public void a(EffectRender.OnRefreshFaceDataListener listener) {
        faceListener = listener;
    }

    /** Turns face detection (and with it the face data) on or off. */
    public void a(boolean enabled) {
        faceDetection = enabled;
    }

    public synchronized void start() {
        if (glThread != null) {
            return;
        }
        running = true;
        glThread = new Thread("CaptureEngine GL") {
            @Override
            public void run() {
                int texture = 1;
                while (running) {
                    FrameCallback callback = frameCallback;
                    if (callback != null) {
                        callback.onFrameAvailable(glContext, texture, settings.getWidth(), settings.getHeight(),
                                settings.getOrientation(), System.currentTimeMillis());
                    }
                    EffectRender.OnRefreshFaceDataListener listener = faceListener;
                    if (faceDetection && listener != null) {
                        listener.onRefreshFaceData(faceCount);
                    }
                    try {
                        Thread.sleep(FRAME_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        glThread.start();
    }

    /** Stops the camera; no frame is handed on once this returns. */
    public synchronized void stop() {
        if (glThread == null) {
            return;
        }
        running = false;
        glThread.interrupt();
        if (glThread != Thread.currentThread()) {
            try {
                glThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        glThread = null;
    }

    public void finish() {
        stop();
    }

    public void applyFilter(String path, boolean isTemp) {
        Log.i(TAG, "applyFilter " + path);
    }

    /** Null clears the filter. */
    public void setFilter(String path) {
        Log.i(TAG, "setFilter " + path);
    }
}
