/*
 * Returns whether a path names an existing file or directory, treating a null or empty path as
 * missing without touching the file system.
 */
package com.ss.d.a.preview;

import android.text.TextUtils;

import java.io.File;

public class FileChecker {

    public static boolean exists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        return new File(path).exists();
    }
}
