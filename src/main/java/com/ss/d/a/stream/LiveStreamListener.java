/*
 * Receives publish events from LiveStreamController; onFailed carries 0 for a stop, 1 for error
 * -600, 2 for a pause timeout and 3 for other errors.
 */
package com.ss.d.a.stream;

public interface LiveStreamListener {
  void onPublished();

  void onFailed(int status);

  void onRetrying();

  void onRetrySucceeded();
}
