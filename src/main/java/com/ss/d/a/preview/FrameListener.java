/*
 * Receives one rendered camera frame as a GL texture with its EGL context, size, rotation degree
 * and timestamp.
 */
package com.ss.d.a.preview;

import javax.microedition.khronos.egl.EGLContext;

public interface FrameListener {

    void onFrame(EGLContext eglContext, int texture, int width, int height, int degree, long timestamp);

}
