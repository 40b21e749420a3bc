/*
 * Camera source that never opens a hardware camera: it reports a fixed configuration, wraps a
 * caller-supplied GL texture in a SurfaceTexture, and relays frame-available events and transform
 * matrices to the registered observers. Callers first call setCameraPreviewTexture with a texture
 * id, which creates the SurfaceTexture, then call updateTexImage per frame; before that,
 * updateTexImage does nothing. getCamera returns null and releaseCamera does nothing, since no
 * camera is held.
 */
package com.bytedance.livestream.modules.video.display;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;

import com.bytedance.livestream.modules.exception.CameraParamSettingException;
import com.bytedance.livestream.modules.utils.Configuration;

import java.util.List;

public class NullCameraVideoSource extends AbsCamera {
    private static final String TAG = "NullCameraVideoSource";
    private Context mContext;
    private int mLevel = 5;
    public NullCameraVideoSource(Context context) {
        this.mContext = context;
    }

    public NullCameraVideoSource(Context context, int levels) {
        this.mContext = context;
    }

    public NullCameraVideoSource(Context context, int levels, int orientation) {
        this.mContext = context;
        this.mLevel = orientation;
    }

    @Override
    public CameraConfigInfo configCameraFromNative(int mCameraIndex) {
        // The camera index is ignored: degrees are fixed at 180 and facing id at 1, camera size
        // comes from the inherited video constants and texture size from the inherited mWidth and
        // mHeight, while the two flags are 1 or 0 according to Configuration's checks for this
        // context.
        CameraConfigInfo configInfo = new CameraConfigInfo(
                180,
                VIDEO_WIDTH,
                VIDEO_HEIGHT,
                mWidth,
                mHeight,
                1,
                Configuration.shouldForbidFilter(this.mContext) ? 1 : 0,
                Configuration.shouldHandleSpecialColor(this.mContext) ? 1 : 0);
        return configInfo;
    }

    private int getDefaultDegress(int mCameraIndex){
        if(mCameraIndex == Camera.CameraInfo.CAMERA_FACING_FRONT){
            if(Configuration.isSpecialFrontCamera()){
                return Configuration.getSpecialFrontCameraDegrees();
            }
        }
        return 480;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setCameraPreviewTexture(int texture_id){
        // Each call creates a new SurfaceTexture over texture_id and overwrites the field, so
        // updateTexImage then reads from the newest one.
        mCameraSurfaceTexture = new SurfaceTexture(texture_id);
        mCameraSurfaceTexture.setDefaultBufferSize(VIDEO_WIDTH, VIDEO_HEIGHT);
        try {
            mCameraSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    //通知有数据
                    for(AbsCameraCallback observer:mObserverList){
                        if(observer!= null){
                            observer.notifyFrameAvailable();
                        }
                    }
                }
            });

            // Observers are notified once right away and handed the texture, so they can start
            // before any real frame arrives; null entries in the list are skipped.
            for(AbsCameraCallback observer:mObserverList){
                if(observer!= null){
                    observer.notifyFrameAvailable();
                    observer.onSurfaceTextureReady(mCameraSurfaceTexture);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void updateTexImage(){
        try {
            if(mCameraSurfaceTexture != null){
                mCameraSurfaceTexture.updateTexImage();
                // The transform is read after updateTexImage because it describes the frame just
                // latched; a new array is made per call and the same one is passed to every
                // observer.
                float[] mTxtMatrix = new float[16];
                mCameraSurfaceTexture.getTransformMatrix(mTxtMatrix);
                //通知有数据
                for(AbsCameraCallback observer:mObserverList){
                    if(observer!= null){
                        observer.updateTexMatrix(mTxtMatrix);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Camera getCamera() {
        return null;
    }

    @Override
    public int getNumberOfCameras(){
        // Reports the device's real camera count even though this source opens none.
        return Camera.getNumberOfCameras();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private CameraConfigInfo setUpCamera(int cameraIndex) throws CameraParamSettingException {
        CameraConfigInfo configInfo = new CameraConfigInfo(
                270,
                480,
                360,
                mWidth,
                mHeight,
                1,
                Configuration.shouldForbidFilter(this.mContext) ? 1 : 0,
                Configuration.shouldHandleSpecialColor(this.mContext) ? 1 : 0);
        return configInfo;

    }

    private boolean isSupportPreviewSize(List<Camera.Size> supportedPreviewSizes, int width, int height) {
        boolean isSupport = false;
        // Linear scan that stops at the first exact width and height match; an empty list yields
        // false.
        for (Camera.Size size : supportedPreviewSizes) {
            if (width == size.width && height == size.height) {
                isSupport = true;
                break;
            }
        }
        return isSupport;
    }

    /**
     * A safe way to get an instance of the Camera object.
     */
    private Camera getCameraInstance(int id) throws CameraParamSettingException {
        Camera c = null;
        try {
            c = Camera.open(id); // attempt to get a Camera instance

        } catch (Exception e) {
            // Any failure from Camera.open is rethrown as CameraParamSettingException with a fixed
            // message, and the original exception is not attached.
            throw new CameraParamSettingException("exception");
        }
        return c;
    }

    public static int getCameraDisplayOrientation(final Context context, int cameraIndex) {
        // display rotation is always treated as 0
        int degrees = 0;
        int result;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);
        // Example: a back camera with orientation 90 gives (90 - 0 + 360) % 360 = 90; a front
        // camera with 270 gives 270, unless Configuration marks it special, in which case its
        // configured degrees are returned directly.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if(Configuration.isSpecialFrontCamera()){
                return Configuration.getSpecialFrontCameraDegrees();
            }
        	result = (info.orientation + degrees) % 360;
        } else {
        	result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }


    private boolean hasPermission(){
        return true;
    }

    @Override
    public void releaseCamera() {
    }

}
