package com.edu.android.aikid.teach.models.lesson.command.base;

import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.command.LessonEventReporter;
import com.edu.android.aikid.teach.models.lesson.command.callback.TimeCallback;

/**
 * 定时命令
 */
public abstract class TimedCommand extends LessonEventReporter implements TimeCallback {

  /**
   * Instantiates a new Timed command.
   *
   * @param type        the command type
   * @param commandInfo the command info
   */
  public TimedCommand(String type, CommandInfo commandInfo) {
    super(type, commandInfo);

  }

  /**
   * The Executed.
   */
  protected volatile boolean executed;

  /**
   * -1 is the end signal and runs execute once if no earlier signal did. executed is set first, so
   * a signal re-entering from inside execute cannot start a second run.
   */
  @Override
  public void onSignal(long signal) {
    if (-1 == signal && !executed) {
      executed = true;
      execute();
    }
  }

  /**
   * Gets start time.
   *
   * @return the start time
   */
  public long getStartTime() {
    // 0 unless overridden. Subclasses that trigger on progress return the start time from
    // CommandInfo.
    return 0;
  }
}
