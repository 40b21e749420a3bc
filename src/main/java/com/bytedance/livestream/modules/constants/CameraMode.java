/*
 * Three camera orientations tied to int codes 0, 1 and 2; getMode turns a code back into a
 * constant and falls back to PORTRAIT for any other code, such as 5, while isLandscapeMode is true
 * only for 1.
 */
package com.bytedance.livestream.modules.constants;

public enum  CameraMode {

    PORTRAIT(CameraMode.CAMERA_MMODE_PORTRAIT, "portrait"),
    LANDSCAPE(CameraMode.CAMERA_MMODE_LANDSCAPE, "landscape"),
    OTHER(CameraMode.CAMERA_MMODE_OTHER, "other");

    //竖屏
    public static final int CAMERA_MMODE_PORTRAIT = 0;
    //横屏
    public static final int CAMERA_MMODE_LANDSCAPE = 1;
    //other
    public static final int CAMERA_MMODE_OTHER = 2;

    private int mMode;
    private String name;

    private CameraMode(int mode, String name) {
        this.mMode = mode;
        this.name = name;
    }

    public int getMode() {
        return mMode;
    }

    public String getName() {
        return name;
    }

    public static CameraMode getMode(int mode) {
        CameraMode cameraMode = PORTRAIT;
        if (mode == CAMERA_MMODE_PORTRAIT) {
            cameraMode = PORTRAIT;
        }
        else if (mode == CAMERA_MMODE_LANDSCAPE) {
            cameraMode = LANDSCAPE;
        }
        else if (mode == CAMERA_MMODE_OTHER) {
            cameraMode = OTHER;
        }
        return cameraMode;
    }

    public static boolean isLandscapeMode(int mode) {
        boolean result = false;
        if (mode == CAMERA_MMODE_LANDSCAPE) {
            result = true;
        }
        return result;
    }

}
