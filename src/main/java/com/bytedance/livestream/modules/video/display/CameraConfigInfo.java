/*
 * Immutable holder for one camera setup: rotation in degrees, camera frame size, texture size,
 * facing id and two int flags, all fixed in the constructor and only read back through getters.
 */
package com.bytedance.livestream.modules.video.display;

public class CameraConfigInfo {
    private int degress;
    private int mCameraWidth;
    private int mCameraHeight;
    private int mTextureWidth;
    private int mTextureHeight;
    private int cameraFacingId;
    // 是否需要屏蔽滤镜
    private int special;
    // 是否需要特殊处理颜色
    private int heavyRedSpecial;
    /**
     * Arguments map one-to-one onto fields in order, and no value is checked, so zero or negative
     * sizes pass through unchanged.
     */
    public CameraConfigInfo(int degress,int mCameraWidth,int mCameraHeight,int mTextureWidth,int mTextureHeight,int cameraFacingId, int special, int heavyRedSpecial) {
        this.degress = degress;
        this.mCameraWidth = mCameraWidth;
        this.mCameraHeight = mCameraHeight;
        this.mTextureWidth = mTextureWidth;
        this.mTextureHeight = mTextureHeight;
        this.cameraFacingId = cameraFacingId;
        this.special = special;
        this.heavyRedSpecial = heavyRedSpecial;
    }

    public int getDegress() {
        return degress;
    }

    public int getCameraWidth() {
        return mCameraWidth;
    }

    public int getCameraHeight() {
        return mCameraHeight;
    }

    public int getTextureWidth() {
        return mTextureWidth;
    }

    public int getTextureHeight() {
        return mTextureHeight;
    }

    public int getCameraFacingId() {
        return cameraFacingId;
    }

    public int getSpecial() { return special; }

    /**
     * Returns the flag stored from the heavyRedSpecial argument, not a color value.
     */
    public int getSpecialColor() {return heavyRedSpecial;}
}
