package com.ss.render;

/**
 * Stand-in for the effect SDK's renderer; the app uses only its face-data notice, which the capture
 * engine stand-in (com.ss.capture.CaptureEngine) sends.
 */
public class EffectRender {
    public interface OnRefreshFaceDataListener {
        /** The number of faces found in the last frame. */
        void onRefreshFaceData(int faceCount);
    }
}
