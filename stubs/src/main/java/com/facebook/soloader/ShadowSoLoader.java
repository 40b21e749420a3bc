package com.facebook.soloader;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library loader that Fresco starts with (SoLoader): the host has no
 * native libraries of the app (its application info names no library folder), so it loads it as a
 * Robolectric shadow, listed in robolectric.properties: init finds nothing to set up, and a load
 * counts as done.
 */
@Implements(className = "com.facebook.soloader.SoLoader", isInAndroidSdk = false)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
    }

    @Implementation
    protected static boolean loadLibrary(String name) {
        return true;
    }
}
