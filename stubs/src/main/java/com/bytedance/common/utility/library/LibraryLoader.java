package com.bytedance.common.utility.library;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the vendor SDK's native library loader: loadLibrary loads lib&lt;name&gt;.so. A library
 * that this machine does not have is logged, not thrown: under the host here a native library's
 * work is done by the host's stand-in of it (see the README).
 */
public class LibraryLoader {
    public static void loadLibrary(Context context, String name) {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            Log.w("LibraryLoader", "no native library " + name + " here: " + e.getMessage());
        }
    }
}
