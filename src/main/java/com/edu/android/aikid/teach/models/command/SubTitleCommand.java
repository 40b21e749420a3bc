package com.edu.android.aikid.teach.models.command;

import android.os.SystemClock;

import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.lesson.command.base.TimedCommand;
import com.edu.android.common.keylog.KeyLogUtil;

/**
 * The type Sub title command.
 */
public class SubTitleCommand extends TimedCommand {
  private HaveClassModel model;
  private CommandInfo commandInfo;
  /**
   * Volatile because it is set under the model lock but read without the lock in isFinished.
   */
  private volatile boolean done = false;

  /**
   * Instantiates a new Sub title command.
   *
   * @param model       the model
   * @param type        the command type
   * @param commandInfo the command info
   */
  public SubTitleCommand(HaveClassModel model, String type, CommandInfo commandInfo) {
    super(type, commandInfo);
    this.model = model;
    this.commandInfo = commandInfo;
  }

  @Override
  public void execute() {
    start();
    KeyLogUtil.logWithTag("Command", "SubTitleCommand_execute = startTime : " + SystemClock.uptimeMillis());
    String txt = commandInfo.getDataJson().optString("content");
    String dialogType = commandInfo.getDataJson().optString("style");
    // play_type is passed as the third argument to forwardSubtitle.
    String playType = commandInfo.getDataJson().optString("play_type");
    model.forwardSubtitle(txt, dialogType, playType);
    // Marks done and wakes threads waiting on the model monitor before finish is reported.
    synchronized (model) {
      done = true;
      model.notifyAll();
    }
    finish(true, "");
  }

  @Override
  public long getStartTime() {
    return commandInfo.getStartTime();
  }

  @Override
  public boolean isFinished() {
    return done;
  }

  @Override
  public void onSignal(long signal) {
    super.onSignal(signal);
    // Runs once: on the first signal strictly greater than the start time, or on -1 through super.
    if (signal > getStartTime() && !executed) {
      executed = true;
      execute();
    }
  }
}
