/*
 * Reports whether a path names an existing file, treating null or empty paths as absent.
 */
package com.ss.android.medialib;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {
  public static boolean fileExists(String path) {
    if (TextUtils.isEmpty(path)) {
      return false;
    }
    return new File(path).exists();
  }
}
