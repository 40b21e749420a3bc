/*
 * Writes stream debug and warning messages to the Android log under one tag, only while the
 * enabled flag is true; the flag starts false.
 */
package com.ss.d.a.stream;

import android.util.Log;

public class StreamLog {

  private static boolean enabled;

  public static void debug(String log) {

    if (!enabled) {
      return;
    }

    Log.d("live-stream-sdk", log);
  }

  public static void warn(String log) {

    if (!enabled) {
      return;
    }

    Log.w("live-stream-sdk", log);
  }

}
