package com.edu.android.aikid.teach.models.command;

import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.lesson.command.base.TimedCommand;

/**
 * The type Signal command.
 */
public class SignalCommand extends TimedCommand {

  /**
   * Instantiates a new Signal command.
   *
   * @param xml         the xml
   * @param commandInfo the command info
   */
  public SignalCommand(String xml, CommandInfo commandInfo) {
    super(xml, commandInfo);
  }

  @Override
  public void execute() {
    // Carries no data: execute only records start and finish, and isFinished is always true.
    start();
    finish(true, "");
  }

  @Override
  public boolean isFinished() {
    return true;
  }
}
