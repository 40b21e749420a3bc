/*
 * Drives a device camera through the android.hardware.Camera API for the GL pipeline.
 * configCameraFromNative releases any held camera, opens the requested one, and sets NV21 format,
 * a preview size chosen by findMathchResolution and continuous-video focus. It then returns a
 * CameraConfigInfo with display orientation, preview size, stream size and the two device flags
 * from Configuration, or a default config if setup fails. setCameraPreviewTexture routes preview
 * into a SurfaceTexture on a GL texture and updateTexImage latches frames; both fan events out to
 * every attached callback. mCameraModeLevel decides landscape or portrait, which picks both the
 * target size and the expected aspect ratio.
 */
package com.bytedance.livestream.modules.video.display;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;

import com.bytedance.livestream.modules.constants.CameraMode;
import com.bytedance.livestream.modules.constants.ResolutionType;
import com.bytedance.livestream.modules.exception.CameraParamSettingException;
import com.bytedance.livestream.modules.utils.Configuration;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BytedanceLiveCamera  extends AbsCamera {

    private Context mContext = null;
    private Camera mCamera = null;
    /**
     * Only reported by getCameraId; configCameraFromNative opens the id it is given, not this
     * field.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private static final String TAG = BytedanceLiveCamera.class.getSimpleName();
    /**
     * These statics hide the inherited instance fields of the same names, so inside this class
     * VIDEO_WIDTH/VIDEO_HEIGHT mean 1280×720 and setCaptureWidth/setCaptureHeight do not change
     * them.
     */
    public static int VIDEO_WIDTH = 1280;
    public static int VIDEO_HEIGHT = 720;

    /**
     * Preview sizes reported in the fallback config when setup fails: 640×360 in portrait mode,
     * 640×480 in landscape.
     */
    public static int DEFAULT_VIDEO_WIDTH = 640;
    public static int DEFAULT_VIDEO_HEIGHT = 360;

    public static int LAND_VIDEO_WIDTH = 1440;
    public static int LAND_VIDEO_HEIGHT = 1080;

    public static int DEFAULT_LAND_VIDEO_WIDTH = 640;
    public static int DEFAULT_LAND_VIDEO_HEIGHT = 480;

    /**
     * mLevel selects the stream size from ResolutionType; mCameraModeLevel is tested by
     * CameraMode.isLandscapeMode.
     */
    private int mLevel = 5;
    private int mCameraModeLevel = 0;

    /**
     * Upper pixel bound for preview sizes, 921,600 at class load. A landscape search raises it to
     * 1440×1080 = 1,555,200 and nothing sets it back, so the raised cap applies to every later
     * search in the process.
     */
    private static int MAX_PREVIEW_PIXELS = VIDEO_WIDTH * VIDEO_HEIGHT;

    /**
     * Lower bound of 19,200 pixels; a size whose ratio is more than 0.15 away from the target
     * ratio is rejected.
     */
    private static final int MIN_PREVIEW_PIXELS = 160 * 120;
    private static final double MAX_ASPECT_DISTORTION = 0.15;


    public BytedanceLiveCamera (Context ctx) {
        mContext = ctx;
    }

    public BytedanceLiveCamera(Context ctx, int cameraId) {
        mContext = ctx;
        this.mCameraId = cameraId;
    }

    public BytedanceLiveCamera(Context ctx, int cameraId, int resolution){
        mContext = ctx;
        mCameraId = cameraId;
        mLevel = resolution;
    }

    public BytedanceLiveCamera(Context ctx, int cameraId, int resolution, int cameraModeLevel){
        mContext = ctx;
        mCameraId = cameraId;
        mLevel = resolution;
        mCameraModeLevel = cameraModeLevel;
    }

    public Camera getCamera(){
        return mCamera;
    }

    public int getCameraId(){
        return  mCameraId;
    }

    @Override
    public CameraConfigInfo configCameraFromNative(int cameraId) {
        ///Make sure release camera first
        if (null != mCamera) {
            // Camera.open fails while this process still holds a camera, so any earlier one is
            // released before opening.
            releaseCamera();
        }

        // Out-of-range ids fall back to 0, e.g. id 1 on a single-camera device becomes 0; negative
        // ids pass through unchanged.
        if (cameraId >= getNumberOfCameras()) {
            cameraId = 0;
        }

        CameraConfigInfo info = null;
        try {
            info = setUpCamera(cameraId);
        } catch (CameraParamSettingException e) {
            e.printStackTrace();
            //default value
            boolean isLandscape = CameraMode.isLandscapeMode(mCameraModeLevel);
            int displayOrientation = getCameraDisplayOrientation(mContext, cameraId, isLandscape);
            int previewWidth = DEFAULT_VIDEO_WIDTH;
            int previewHeight = DEFAULT_VIDEO_HEIGHT;
            if(isLandscape) {
                previewWidth = DEFAULT_LAND_VIDEO_WIDTH;
                previewHeight = DEFAULT_LAND_VIDEO_HEIGHT;
            }
            return new CameraConfigInfo(displayOrientation, 480, 480,
                    previewHeight,
                    previewWidth, cameraId, Configuration.shouldForbidFilter(mContext) ? 1 : 0, Configuration.shouldHandleSpecialColor(mContext) ? 1 : 0);
        }

        return info;
    }

    private int getDefaultDegress(int cameraId) {
        int degress = 0;
        if (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT && Configuration.isSpecialFrontCamera()) {
            degress = Configuration.getSpecialFrontCameraDegrees();
        } else {
            degress = 480;
        }
        return degress;
    }

    @TargetApi(16)
    @Override
    public void setCameraPreviewTexture(int glTex) {
        // SurfaceTexture needs glTex to be an external OES texture, created on the thread whose
        // EGL context is current.
        mCameraSurfaceTexture = new SurfaceTexture(glTex);
        try {
            // Order matters: preview target, then listener, then startPreview, so the first frame
            // already finds a listener.
            mCamera.setPreviewTexture(mCameraSurfaceTexture);

            mCameraSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    // SurfaceTexture delivers this on the creating thread's Looper, or on the main
                    // Looper if that thread has none; it only notifies, and updateTexImage latches
                    // the frame later.
                    for(AbsCameraCallback cb : mObserverList){
                        if(cb != null){
                            cb.notifyFrameAvailable();
                        }
                    }
                }
            });
            mCamera.startPreview();
        } catch (Exception e) {
            // Any failure, including a camera not yet opened, is only printed, so preview silently
            // stays off.
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void updateTexImage() {
        try {
            // Null until setCameraPreviewTexture runs, so earlier calls do nothing.
            if (null != mCameraSurfaceTexture) {
                 mCameraSurfaceTexture.updateTexImage();
                 // A fresh 16-float array is made for each call, but that one instance goes to
                 // every observer, so an observer that writes to it changes what the later
                 // observers see.
                 float[] texMatrix = new float[16];
                 mCameraSurfaceTexture.getTransformMatrix(texMatrix);
                for(AbsCameraCallback cb : mObserverList){
                    if(cb != null){
                        cb.updateTexMatrix(texMatrix);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public void releaseCamera() {
        try {
            if (null != mCamera) {
                // mCamera is set to null afterwards so a second call, or configCameraFromNative,
                // finds no camera.
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(14)
    private CameraConfigInfo setUpCamera(int cameraId) throws CameraParamSettingException {
        try {
            try {
                mCamera = getCameraInstance(cameraId);
            } catch (CameraParamSettingException e) {
                // Rethrown unchanged here; the outer catch then rewraps every exception, this one
                // included, keeping only its message.
                throw e;
            }

            // Read only after a successful open, from a private field of the Camera object.
            boolean hasPermission = hasPermission();
            boolean isLandscape = CameraMode.isLandscapeMode(mCameraModeLevel);

            if(!hasPermission){
                throw new CameraParamSettingException("Camera hasn't permission");
            }
            Camera.Parameters parameters = mCamera.getParameters();
            List<Integer> supportFormats = parameters.getSupportedPreviewFormats();
            // A device that lists no NV21 preview format fails setup and gets the default config.
            if (!supportFormats.contains(ImageFormat.NV21)) {
                /// 不支持NV21采集
                throw new CameraParamSettingException("not support format");
            }
            parameters.setPreviewFormat(ImageFormat.NV21);

            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();

            // These names resolve to this class's statics, so the portrait target is 1280×720 and
            // the landscape one 1440×1080.
            int setPreviewWidth = VIDEO_WIDTH;
            int setPreviewHeight = VIDEO_HEIGHT;
            if(isLandscape){
                setPreviewWidth = LAND_VIDEO_WIDTH;
                setPreviewHeight = LAND_VIDEO_HEIGHT;
           }
            // The size pt actually applied to the camera is reported to native code.
            Point pt = findMathchResolution(previewSizes, setPreviewWidth, setPreviewHeight, isLandscape);
            if (null == pt) {
                throw new CameraParamSettingException("not support resolution");
            }
            parameters.setPreviewSize(pt.x, pt.y);

            List<String> supportFocusModes = parameters.getSupportedFocusModes();
            // Continuous-video focus is applied only when listed; otherwise the device's default
            // focus mode stays.
            if (supportFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            try {
                // The platform rejects invalid parameter sets with a RuntimeException; converting
                // it sends configCameraFromNative down the fallback path.
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                throw new CameraParamSettingException("params set exception");
            }

            int displayOrientation = getCameraDisplayOrientation(mContext, cameraId, isLandscape);

            // Stream size comes from the resolution level, not from the chosen preview size, so
            // the two can differ.
            int streamWidth = ResolutionType.getResolution(mLevel).getWidth();
            int streamHeight = ResolutionType.getResolution(mLevel).getHeight();

            if(isLandscape) {
                // Swaps the pair without a temporary: width 720 and height 1280 give width 2000,
                // height 2000-1280=720, then width 2000-720=1280. An int overflow in the sum
                // wraps, but the subtractions still undo it.
                streamWidth = streamWidth + streamHeight;
                streamHeight = streamWidth - streamHeight;
                streamWidth = streamWidth - streamHeight;
            }

            // Values passed in order: display orientation, the applied preview width and height,
            // stream width and height, camera id, then the forbid-filter and special-colour flags
            // as 1 or 0.
            return new CameraConfigInfo(displayOrientation, pt.x, pt.y,
                    streamWidth, streamHeight,
                    cameraId, Configuration.shouldForbidFilter(mContext) ? 1 : 0,
                    Configuration.shouldHandleSpecialColor(mContext) ? 1 : 0);
        } catch (Exception e) {
            throw new CameraParamSettingException(e.getMessage());
        }
    }

    private boolean hasPermission(){
        boolean hasPermission = true;
        // A null camera counts as no permission. If the field cannot be found or read, the default
        // true is kept, so a Camera without that field is treated as permitted.
        if(null == mCamera ){
            return false;
         }
        try {
            Class klass = mCamera.getClass();
            Field field = klass.getDeclaredField("mHasPermission");
            if(field != null){
                field.setAccessible(true);
                hasPermission = (Boolean) field.get(mCamera);
             }
         } catch (Exception e) {
        }
        return hasPermission;
    }

    /**
     * Returns the preview size to apply, or null when no supported size passes the filters;
     * width/height is the target with width greater than height.
     */
    private Point findMathchResolution(List<Camera.Size> sizes, int width, int height, boolean isLandScape) {

            // Works on a copy, so the caller's list is untouched and removals below affect only
            // this copy.
            List<Camera.Size> calibratedSizes = new ArrayList<Camera.Size>(sizes);

            // largest sizes first
            Collections.sort(calibratedSizes, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size size, Camera.Size t1) {
                    // Equal pixel counts keep their input order because Collections.sort is
                    // stable.
                    int lhsPixels = size.height * size.width;
                    int rhsPixels = t1.height * t1.width;
                    if (rhsPixels < lhsPixels) {
                        return -1;
                    }
                    if (rhsPixels > lhsPixels) {
                        return 1;
                    }
                    return 0;
                }
            });

            // 16.0f/9 is computed in float and widened, about 1.7778; the landscape target 4/3 is
            // about 1.3333.
            double expectedRatio = 16.0f/9;
            if(isLandScape){
                expectedRatio = 4.0f/3;
                MAX_PREVIEW_PIXELS = LAND_VIDEO_WIDTH * LAND_VIDEO_HEIGHT;
            }
            for (Iterator<Camera.Size> it = calibratedSizes.iterator(); it.hasNext(); ) {
                Camera.Size calibratedSize = it.next();

                int calibratedWidth = calibratedSize.width;
                int calibratedHeight = calibratedSize.height;

                int sizePixels = calibratedWidth * calibratedHeight;

                // In portrait mode 1920×1080 has 2,073,600 pixels, above 921,600, and is dropped
                // here.
                if (sizePixels < MIN_PREVIEW_PIXELS || sizePixels > MAX_PREVIEW_PIXELS) {
                    it.remove();
                    continue;
                }

                // Square and portrait sizes count as not landscape; they are turned for the ratio
                // but then always dropped.
                boolean isSizeLandScape = calibratedWidth > calibratedHeight;
                boolean needRemove = false;
                if(!isSizeLandScape) {
                    calibratedWidth = calibratedHeight;
                    calibratedHeight = calibratedSize.width;
                }

                double aspectRatio = (double) calibratedWidth / (double) calibratedHeight;

                // 只保留横向尺寸
                if(!isSizeLandScape) {
                    needRemove = true;
                }

                // 保证宽高比不畸变
                double distortion = Math.abs(aspectRatio - expectedRatio);
                // For a 16:9 target, 640×480 gives 1.3333, distortion 0.4444 > 0.15, and is
                // dropped; 1280×720 gives distortion 0.
                if (distortion > MAX_ASPECT_DISTORTION) {
                    needRemove = true;
                }

                //查找完全匹配的尺寸
                if(!needRemove) {
                    if(calibratedWidth == width && calibratedHeight == height) {
                        // An exact match returns at once, e.g. 1280×720 for a 1280×720 target, in
                        // the camera's own width-then-height order.
                        return new Point(calibratedSize.width, calibratedSize.height);
                    }
                } else {
                    it.remove();
                    continue;
                }
            }

            // Without an exact match the largest surviving size wins, since the copy is still in
            // descending pixel order and rejected sizes were removed while iterating.
            if (!calibratedSizes.isEmpty()) {
                Camera.Size largestSize = calibratedSizes.get(0);
                return new Point(largestSize.width, largestSize.height);
            }

            return null;
    }


    private Camera getCameraInstance(int cameraId) throws CameraParamSettingException {
        Camera camera = null;
        try {
            // Camera.open throws a RuntimeException when the camera is missing, in use or not
            // permitted; all such failures become CameraParamSettingException.
            camera = Camera.open(cameraId); // attempt to get a Camera instance
        }
        catch (Exception e) {
            throw new CameraParamSettingException("Open camera failed, check permission and so on!");
        }
        return camera;
    }

    public static int getCameraDisplayOrientation(Context ctx, int cameraId, boolean isLandscape) {
        int rotation = 0;
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // With degrees 0, a back sensor at 90 gives 90, or 0 in landscape; a front sensor at 270
        // gives 270, or 180 in landscape. The listed front model gets a fixed 270 whatever its
        // sensor says.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (Configuration.isSpecialFrontCamera()) {
                result = Configuration.getSpecialFrontCameraDegrees();
            } else {
                result = (info.orientation + degrees) % 360;//出画方向
            }
        } else {// back-facing
            // Adding 360 keeps the value non-negative before the modulo.
            result = (info.orientation - degrees + 360) % 360;
        }
        //横屏时减90度
        if(isLandscape) {
            // No modulo follows this subtraction, so a result of 0 becomes -90.
            result -= 90;
        }
        return result;
    }
}
