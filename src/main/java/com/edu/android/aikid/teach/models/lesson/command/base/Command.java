package com.edu.android.aikid.teach.models.lesson.command.base;

/**
 * The interface Command.
 */
public interface Command {

  /**
   * Execute.
   */
  void execute();

  /**
   * Is finished boolean.
   *
   * @return the boolean
   */
  boolean isFinished();
}
