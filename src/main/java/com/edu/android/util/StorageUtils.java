/*
 * External storage helpers that share a 5-second cache of the storage state through volatile
 * statics. getExternalDir falls back to a fixed /sdcard/ path when storage is not mounted or the
 * lookup fails.
 */
package com.edu.android.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class StorageUtils {
    private static volatile String cachedState;
    private static volatile long lastStateCheck = -1L;

    public static boolean isExternalMounted() {
        return "mounted".equals(getExternalState());
    }

    public static String getExternalState() {

        // A cache hit needs a non-empty state less than 5000 ms old: checked at t=10000, a call at
        // 14999 reuses it and a call at 15000 refreshes.
        if (!TextUtils.isEmpty(cachedState) && System.currentTimeMillis() - lastStateCheck < 5 * 1000) {
            return cachedState;
        }
        // If the lookup fails, an empty string is returned, so isExternalMounted reports false.
        try {
            lastStateCheck = System.currentTimeMillis();
            cachedState = Environment.getExternalStorageState();
            return cachedState;
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getExternalPath() {
        return getExternalDir().getAbsolutePath();
    }

    public static File getExternalDir() {

        File file = null;

        if (isExternalMounted()) {
            try {
                file = Environment.getExternalStorageDirectory();
            } catch (Throwable t) {
            }
        }
        if (file == null) {
            file = new File("/sdcard/");
        }
        return file;
    }

    public static String getAppFilesDir(Context context) {

        // Builds a path under the external root, for example root +
        // /Android/data/<package>/files/.
        String path = getExternalPath() + "/Android/data/" + context.getPackageName() + "/files/";
        // mkdirs creates the files directory and a .nomedia directory inside it; the result is
        // ignored.
        new File(path, ".nomedia").mkdirs();
        return path;
    }
}
