package com.google.android.gles_jni;

/**
 * The host's part of GL, for the same reason as {@link EGLImpl}: each EGL context makes one, and
 * the framework's needs a native library. Nothing calls it.
 */
public class GLImpl {
}
