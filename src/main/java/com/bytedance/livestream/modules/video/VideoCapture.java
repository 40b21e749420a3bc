/*
 * Binds a capture preview to a GL texture and latches frames into it.
 */
package com.bytedance.livestream.modules.video;

public interface VideoCapture {

    void setCameraPreviewTexture(int texId);

    void updateTexImage();
}
