package com.bytedance.common.utility.g;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the vendor SDK's native library loader (System.loadLibrary, retried from the app's
 * own library folder). The Android libraries are not on this machine; a library that does not
 * load is logged, and the Java stand-ins in stubs/ take its place.
 */
public class a_2 {
    public static void a(Context context, String library) {
        try {
            System.loadLibrary(library);
        } catch (UnsatisfiedLinkError e) {
            Log.w("LibraryLoader", "native library " + library + " not loaded: " + e.getMessage());
        }
    }
}
