/*
 * Bridges a camera source and a native GL renderer and encoder. It registers itself as the
 * camera's callback and forwards frame-ready and texture-matrix events into native methods, while
 * public entry points (mostly suffixed FromNative) configure, start and release the camera and
 * drive a MediaCodec surface encoder. GL setup and teardown are guarded by mNoGL so each runs once
 * per cycle. startPreviewFromNative relies on a camera opened by configCameraFromNative, and the
 * encoder accessors rely on a successful createMediaCodecSurfaceEncoderFromNative. Effects,
 * filters, stickers, flash, mirroring, stop state and RTC are left to subclasses.
 */
package com.bytedance.livestream.modules.video.display;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.bytedance.livestream.modules.video.encoder.MediaCodecSurfaceEncoder;

public abstract  class AbsDisplayController implements AbsCamera.AbsCameraCallback {

    private static final String TAG = AbsDisplayController.class.getSimpleName();
    /**
     * True while no EGL context exists; initGL and destroyGL flip it so repeated calls in the same
     * state do nothing. It is a plain boolean with no locking.
     */
    protected boolean mNoGL = true;

    /**
     * Null until createMediaCodecSurfaceEncoderFromNative succeeds;
     * pullH264StreamFromDrainEncoderFromNative and getLastPresentationTimeUsFromNative need it
     * set.
     */
    protected  MediaCodecSurfaceEncoder surfaceEncoder;
    protected AbsCamera mCamera;
    protected AssetManager mAssetManager = null;
    protected Context mContext = null;
    private CameraConfigInfo mConfigInfo;
    Surface surface = null;

    public AbsDisplayController(AbsCamera camera, AssetManager assets, Context context) {
        mCamera = camera;
        mAssetManager = assets;
        mContext = context;

        // From here on, frame and matrix events reach this object as soon as the camera emits
        // them; destroy() is the only place that detaches it.
        mCamera.attach(this);
    }

    /**
     * The size and orientType reach native code only on the first call after construction or
     * destroyGL; later calls are ignored until the context is destroyed.
     */
    public void initGL(Surface surface, AssetManager assets, int width, int height, int orientType) {
        if(mNoGL){
            prepareEGLContext(surface, assets, width, height, orientType);
            mNoGL = false;
        }

    }

    public void destroyGL(){
        if(!mNoGL){
            destroyEGLContext();
            mNoGL = true;
        }
    }

    public void destroy() {
        if(mCamera != null){
            mCamera.detach(this);
        }
    }



    public native void nativeswitchCameraFacing();

    public native void nativestartRTC(boolean withVideo, boolean withAudio);

    public void prepareEGLContext(Surface surface, AssetManager assetManager, int init_video_width, int init_video_height, int orientType) {
        nativeprepareEGLContext(surface, assetManager, init_video_width, init_video_height, orientType);
    }

    public void destroyEGLContext() {
        nativedestroyEGLContext();
    }

    public void startEncoding(int init_video_width, int init_video_height, int video_bitrate,
                              int fps, boolean useMediaCodec, int frameInterval) {
        nativestartEncoding(init_video_width, init_video_height, video_bitrate, fps, useMediaCodec, frameInterval);
    }

    public void stopEncoding() {
        nativestopEncoding();
    }

    public CameraConfigInfo configCameraFromNative(int cameraId) {
        Log.d(TAG, "configCameraFromNative+++++");
        // Opening and configuring are done by the camera; the base AbsCamera yields null here.
        mConfigInfo = mCamera.configCameraFromNative(cameraId);
        return mConfigInfo;
    }


    public void startPreviewFromNative(int glTex, boolean forceupdate) {
        // The SurfaceTexture-backed camera subclass wraps this texture name and starts preview, so
        // the camera must already be opened by configCameraFromNative.
        mCamera.setCameraPreviewTexture(glTex);
    }

    public void updateTexImageFromNative() {
        // Latches the newest frame into the texture; the camera then reports the new transform
        // through updateTexMatrix, which passes it back to native code.
        mCamera.updateTexImage();
    }

    public void releaseCameraFromNative() {
        releaseCameraFromNative(true);
    }

    @Override
    public void onSurfaceTextureReady(SurfaceTexture surfaceTexture) {

    }

    /**
     * sync=true releases on the calling thread; sync=false posts the release to the main looper
     * and returns at once, so the camera may still be held when this returns.
     */
    public void releaseCameraFromNative(boolean sync) {
        if(sync){
            if(mCamera != null){
                mCamera.releaseCamera();
            }
        } else {
            // Each asynchronous call creates a new main-thread Handler and posts one release.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(mCamera != null){
                        mCamera.releaseCamera();
                    }
                }
            });
        }
    }

    public void createMediaCodecSurfaceEncoderFromNative(int width, int height, int bitrate, int fps, int gopSize) {
        try {
            // If construction throws, nothing is assigned, so getEncodeSurfaceFromNative keeps
            // returning the previous value, null on first use.
            surfaceEncoder = new MediaCodecSurfaceEncoder(width, height, bitrate, fps, gopSize);
            surface = surfaceEncoder.getInputSurface();
        } catch (Exception e) {

        }
    }

    public long pullH264StreamFromDrainEncoderFromNative(byte[] encodePacket){
        return surfaceEncoder.pullH264StreamFromDrainEncoderFromNative(encodePacket);
    }

    public long getLastPresentationTimeUsFromNative() {
        return surfaceEncoder.getLastPresentationTimeUs();
    }

    public Surface getEncodeSurfaceFromNative(){
        return surface;
    }

    public void closeMediaCodecCalledFromNative() {
        // Shuts the encoder down but keeps the reference and the cached surface; a later
        // successful create call replaces both.
        if(surfaceEncoder != null){
            surfaceEncoder.shutdown();
        }
    }

    public void setSeiInfo(String msg) {
        SetSeiInfo(msg);
    }

    public native void SetSeiInfo(String msg);

    @Override
    public void notifyFrameAvailable() {
        // Runs on the thread that delivers SurfaceTexture frame callbacks; it only signals native
        // code and does not latch the frame itself.
        nativenotifyFrameAvailable();
    }

    @Override
    public void updateTexMatrix(float[] texMatrix) {
        // Receives the 4×4 column-major matrix SurfaceTexture reports after each updateTexImage.
        nativeupdateTexMatrix(texMatrix);
    }

    public native void nativeprepareEGLContext(Surface surface, AssetManager assetManager, int init_video_width, int init_video_height, int orientType);

    public native void nativedestroyEGLContext();

    public native void nativecreateWindowSurface(Surface surface);

    public native void nativedestroyWindowSurface();

    public native void nativeresetRenderSize(int width, int height);

    public native void nativestartEncoding(int init_video_width, int init_video_height, int video_bitrate,
                                               int fps, boolean useMediaCodec, int frameInterval);


    public native void nativestopEncoding();

    public native void nativeswitchMirror(boolean isMirror);


    //for camera preview
    public native void nativenotifyFrameAvailable();

    public native void nativeupdateTexMatrix(float[] texMatrix);

    //face beauty
    public native void nativeSwitchSensetimeFilter(int key, String path);

    public native void nativeSwitchFaceBeautyParams(int key, float[] fiterIntensity, String filterName);

    // face reshape
    public native void nativeSwitchFaceReshape(int key, String path, float ratio, float faceRatio);



    //sticker
    public native void nativeSwitchSticker(int key, String path, String text1, boolean hasText);

    //pause live preview
    public native void nativeswitchPauseLivePreviewState();

    public native void nativeswitchCommonPreviewState();

    //for filter
    public native void nativeswitchPreviewFilter(int index,
                                                             AssetManager assetManager,
                                                             String dirName,
                                                             Context context,
                                                             String fileName,
                                                             String fileType,
                                                             String folderPath,
                                                             boolean needCle,
                                                             float[] mix,
                                                             String ratio_uniform,
                                                             String[] filterKeyArray,
                                                             String[] filterValueArray,
                                                             String[] lookupUniforms);

    /**
     * Every member from here on is left to subclasses.
     */
    public abstract void setSticker(String folder, boolean needCle);
    public abstract void unsetSticker();

    public abstract void toggleFlashLight(boolean needCle);
    public abstract void switchCameraFacing();
    public abstract void switchMirror(boolean isMirrored);

    //sense time
    public abstract void setFaceBeauty(float beautyLevel, float skinColorLevel, int faceLength, String filterName);
    public abstract void unsetFaceBeauty();

    //face reshape
    public abstract void setFaceReshape(String name, float ratio, float faceRatio);
    public abstract void unsetFaceReshape();

    //for filter
    public abstract int initVideoFilter(AssetManager assetManager,
                                             String dirName,
                                             String fileName,
                                             String fileType,
                                             boolean needCle);
    public abstract void setFilter(String name);
    public abstract void unsetFilter();

    public abstract void setStop(boolean isStopped);
    public abstract void stop();

    public abstract boolean isStopped();
    public abstract boolean isReady();


    public abstract void startRTC(boolean withVideo, boolean withAudio);
    public abstract void setRTCSurface(Surface surface);

    public abstract void createWindowSurface(Surface surface);

    public abstract void destroyWindowSurface();

}
