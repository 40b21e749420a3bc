package com.bytedance.livestream.modules.video.render;

import android.graphics.SurfaceTexture;

/**
 * Stand-in for the live SDK's EGL window surface over a SurfaceTexture. There is no GPU here:
 * making it current and swapping buffers draw nothing.
 */
public class WindowSurface {
    private EglCore eglCore;

    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        this.eglCore = eglCore;
    }

    public void makeCurrent() {
    }

    public void swapBuffers() {
    }

    public void release() {
        eglCore = null;
    }
}
