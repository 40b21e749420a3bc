package com.edu.android.aikid.teach.models.lesson.command.callback;

/**
 * The interface Time callback.
 */
public interface TimeCallback {
  /**
   * On signal.
   *
   * @param signal the signal
   */
  void onSignal(long signal);
}
