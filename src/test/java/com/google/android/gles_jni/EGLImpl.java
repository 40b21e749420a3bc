package com.google.android.gles_jni;

/**
 * The host's part of EGL: Robolectric loads the javax.microedition.khronos.egl classes outside its
 * sandbox, where the framework's EGLImpl needs a native library that this machine does not have,
 * so EGLContext (and with it EGL10.EGL_NO_CONTEXT) could not even load. This one comes first on
 * the test class path; it draws nothing, nor does the app ask it to (its GL work goes to the
 * stand-ins in stubs/).
 */
public class EGLImpl implements javax.microedition.khronos.egl.EGL {
}
