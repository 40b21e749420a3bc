package com.bytedance.common.utility.g;

import android.content.Context;

import com.bytedance.common.utility.library.LibraryLoader;

/**
 * Stand-in for the vendor SDK's native library loader under its short name: the loading is
 * {@link LibraryLoader}'s (a library that this machine does not have is logged, and the Java
 * stand-ins in stubs/ take its place).
 */
public class a_2 {
    public static void a(Context context, String library) {
        LibraryLoader.loadLibrary(context, library);
    }
}
