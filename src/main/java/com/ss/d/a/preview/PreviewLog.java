/*
 * Writes preview debug messages to the Android log under a fixed tag while the enabled flag, true
 * by default, is set.
 */
package com.ss.d.a.preview;

import android.util.Log;

public class PreviewLog {

  private static boolean enabled = true;

  public static void log(String log) {
    if (!enabled) {
      return;
    }

    Log.d("live-camera-sdk", log);
  }
}
