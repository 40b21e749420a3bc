package com.edu.android.aikid.teach.models.command;

import android.os.SystemClock;

import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.lesson.command.base.TimedCommand;
import com.edu.android.common.keylog.KeyLogUtil;

/**
 * The type Total score command.
 */
public class TotalScoreCommand extends TimedCommand {

  /**
   * Instantiates a new Total score command.
   *
   * @param name        the name
   * @param commandInfo the command info
   */
  public TotalScoreCommand(String name, CommandInfo commandInfo) {
    super(name, commandInfo);

  }

  @Override
  public void execute() {
    // Only logs the call time. No start or finish is recorded and no command data is read.
    KeyLogUtil
        .logWithTag("Command", "TotalScoreCommand_execute = startTime : " + SystemClock.uptimeMillis());

  }

  @Override
  public boolean isFinished() {
    // Always true, so this command never holds back the check on it.
    return true;
  }


}
