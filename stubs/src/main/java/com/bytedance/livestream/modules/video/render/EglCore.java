package com.bytedance.livestream.modules.video.render;

import javax.microedition.khronos.egl.EGLContext;

/**
 * Stand-in for the live SDK's EGL display and context (shared with the camera's context). There is
 * no GPU here: it only keeps the context it shares.
 */
public class EglCore {
    private EGLContext sharedContext;

    public EglCore(EGLContext sharedContext, int flags) {
        this.sharedContext = sharedContext;
    }

    public void release() {
        sharedContext = null;
    }
}
