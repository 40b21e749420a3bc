/*
 * Shows the tip text and tip type from the data JSON through HaveClassModel once playback progress
 * passes the start time in CommandInfo, or when -1 arrives. It finishes in the same call and
 * reports finished at all times.
 */
package com.edu.android.aikid.teach.models.command;

import android.os.SystemClock;

import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.lesson.command.base.TimedCommand;
import com.edu.android.common.keylog.KeyLogUtil;

/**
 * The type Tips command.
 */
public class TipsCommand extends TimedCommand {
  private HaveClassModel model;
  private CommandInfo commandInfo;

  /**
   * Instantiates a new Tips command.
   *
   * @param model       the model
   * @param type        the command type
   * @param commandInfo the command info
   */
  public TipsCommand(HaveClassModel model, String type, CommandInfo commandInfo) {
    super(type, commandInfo);
    this.model = model;
    this.commandInfo = commandInfo;
  }

  @Override
  public void execute() {
    start();
    KeyLogUtil.logWithTag("Command", "TipsCommand_execute = startTime : " + SystemClock.uptimeMillis());
    String tips = commandInfo.getDataJson().optString("tip");
    String tipsType = commandInfo.getDataJson().optString("tip_type");
    // The type comes first and the text second, the reverse of the order they are read in.
    model.forwardTips(tipsType, tips);
    finish(true, "");
  }

  @Override
  public long getStartTime() {
    return commandInfo.getStartTime();
  }

  @Override
  public void onSignal(long signal) {
    super.onSignal(signal);
    // The executed flag limits this to one run, whether the trigger is a progress value above the
    // start time or the -1 handled in super.onSignal.
    if (signal > getStartTime() && !executed) {
      executed = true;
      execute();
    }
  }

  @Override
  public boolean isFinished() {
    return true;
  }
}
