/*
 * External storage state checks that read the state fresh on each call. isWritable requires
 * MEDIA_MOUNTED and then also rules out MEDIA_MOUNTED_READ_ONLY.
 */
package com.edu.android.util;

import android.os.Environment;

import java.io.File;

public class MediaStateUtils {
    private static final String separator = File.separator;

    public static boolean isMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isWritable() {
        if (isMounted()) return !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
        else return false;
    }
}
