/*
 * Base for camera sources that feed a GL pipeline: subclasses override the no-op preview, frame
 * and release hooks, and push frame-ready and texture-matrix events to each AbsCameraCallback in
 * mObserverList. Until overridden, the queries report no camera (null camera, -1 cameras, id 0,
 * null config). Sizes are only stored here; mWidth/mHeight start portrait at 360×480 and
 * VIDEO_WIDTH/VIDEO_HEIGHT landscape at 480×360.
 */
package com.bytedance.livestream.modules.video.display;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsCamera {
    protected SurfaceTexture mCameraSurfaceTexture = null;
    protected List<AbsCameraCallback> mObserverList = new ArrayList<>();

    public static interface AbsCameraCallback {
        void onSurfaceTextureReady(SurfaceTexture surfaceTexture);
        void notifyFrameAvailable();
        void updateTexMatrix(float[] mat);
    }

    /**
     * Duplicates are not checked, so attaching the same callback twice makes it receive each event
     * twice; detach removes one occurrence per call.
     */
    public void  attach(AbsCameraCallback cb){
        if(mObserverList != null){
            mObserverList.add(cb);
        }
    }

    public void detach(AbsCameraCallback cb){
        if(mObserverList != null){
            mObserverList.remove(cb);
        }
    }

    public int VIDEO_WIDTH = 480;
    public int VIDEO_HEIGHT = 360;

    protected int mWidth = 360;
    protected int mHeight = 480;

    public void setWidth(int w){
        mWidth = w;
    }

    public void setHeight(int h){
        mHeight = h;
    }

    public void setCaptureWidth(int w) {VIDEO_WIDTH = w; }

    public void setCaptureHeight(int h) {VIDEO_HEIGHT = h; }

    public void setCameraPreviewTexture(int texId) {}

    public void updateTexImage() {}

    public CameraConfigInfo configCameraFromNative(int cameraId) {
        return null;
    }

    public int getNumberOfCameras() {
        return -1;
    }

    public int getCameraId() {
        return 0;
    }

    public Camera getCamera() {
        return null;
    }

    public void releaseCamera() {}
}
