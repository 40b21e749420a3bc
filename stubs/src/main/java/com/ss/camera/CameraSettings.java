package com.ss.camera;

import android.content.Context;

/**
 * Stand-in for the camera SDK's settings of one capture: which camera, the preview size and the
 * orientation.
 */
public class CameraSettings {
    private final int width;
    private final int height;
    private final int orientation;

    public CameraSettings(Context context, int cameraId, int width, int height, int orientation) {
        this.width = width;
        this.height = height;
        this.orientation = orientation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOrientation() {
        return orientation;
    }
}
