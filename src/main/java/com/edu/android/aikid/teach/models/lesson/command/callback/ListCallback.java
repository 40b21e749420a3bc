package com.edu.android.aikid.teach.models.lesson.command.callback;

import java.util.List;

/**
 * The interface List callback.
 *
 * @param <T> the type parameter
 */
public interface ListCallback<T> {

  /**
   * Add callbacks.
   *
   * @param callbacks the callbacks
   */
  void addCallbacks(List callbacks);

}
