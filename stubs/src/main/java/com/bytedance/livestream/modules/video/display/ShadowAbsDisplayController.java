package com.bytedance.livestream.modules.video.display;

import android.content.res.AssetManager;
import android.util.Log;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the live SDK's native GL renderer and H.264 encoder (liblivestream), a Robolectric
 * shadow of the {@code native} methods of {@link AbsDisplayController}, listed in
 * robolectric.properties. It draws nothing, but calls the Java side back as the native one does:
 * the camera texture is made and its preview started, a hardware encoder is asked of the Java side,
 * and the encoder goes with the GL context. SEI messages go to logcat (tag "livestream").
 */
@Implements(className = "com.bytedance.livestream.modules.video.display.AbsDisplayController", isInAndroidSdk = false)
public class ShadowAbsDisplayController {
    private static int textures;

    @RealObject
    private AbsDisplayController controller;

    /** The SEI message that the next video frame would carry. */
    @Implementation
    protected void SetSeiInfo(String msg) {
        Log.i("livestream", "sei " + msg);
    }

    @Implementation
    protected void nativeprepareEGLContext(Surface surface, AssetManager assetManager, int init_video_width,
                                           int init_video_height, int orientType) {
        int texture;
        synchronized (ShadowAbsDisplayController.class) {
            texture = ++textures;
        }
        controller.startPreviewFromNative(texture, false);
    }

    @Implementation
    protected void nativedestroyEGLContext() {
        controller.closeMediaCodecCalledFromNative();
    }

    @Implementation
    protected void nativestartEncoding(int init_video_width, int init_video_height, int video_bitrate,
                                       int fps, boolean useMediaCodec, int frameInterval) {
        if (useMediaCodec) {
            controller.createMediaCodecSurfaceEncoderFromNative(init_video_width, init_video_height, video_bitrate,
                    fps, frameInterval);
        }
    }

    /** Nothing is rendered, so a new camera frame needs no work. */
    @Implementation
    protected void nativenotifyFrameAvailable() {
    }

    @Implementation
    protected void nativeupdateTexMatrix(float[] texMatrix) {
    }
}
