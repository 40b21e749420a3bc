/*
 * Hands a record-audio request built from the data JSON (video_id, video_key, countdown_time) to
 * HaveClassModel and finishes at once. It runs exactly once, triggered either when a progress
 * signal passes the start time in CommandInfo or when -1 arrives through TimedCommand. isFinished
 * returns true before and after execution, so nothing waits on it.
 */
package com.edu.android.aikid.teach.models.command;

import android.os.SystemClock;

import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.lesson.command.base.TimedCommand;
import com.edu.android.common.keylog.KeyLogUtil;

/**
 * The type Record audio command.
 */
public class RecordAudioCommand extends TimedCommand {
  private HaveClassModel model;
  private CommandInfo commandInfo;

  /**
   * Instantiates a new Record audio command.
   *
   * @param model       the model
   * @param type        the command type
   * @param commandInfo the command info
   */
  public RecordAudioCommand(HaveClassModel model, String type, CommandInfo commandInfo) {
    super(type, commandInfo);
    this.model = model;
    this.commandInfo = commandInfo;
  }

  @Override
  public void execute() {
    start();
    KeyLogUtil
        .logWithTag("Command", "RecordAudioCommand_execute = startTime : " + SystemClock.uptimeMillis());
    String videoId = commandInfo.getDataJson().optString("video_id");
    String videoKey = commandInfo.getDataJson().optString("video_key");
    // A missing countdown_time defaults to 0 and is forwarded as is.
    int duration = commandInfo.getDataJson().optInt("countdown_time", 0);

    model.forwardRecordAudio(videoId, videoKey, duration);
    finish(true, "");
  }

  @Override
  public boolean isFinished() {
    return true;
  }

  @Override
  public long getStartTime() {
    return commandInfo.getStartTime();
  }

  @Override
  public void onSignal(long signal) {
    super.onSignal(signal);
    // The comparison is strict: with a start time of 5000, a signal of 5000 does nothing and 5001
    // runs it. super.onSignal handles -1 first and sets executed, so this check then skips.
    if (signal > getStartTime() && !executed) {
      executed = true;
      execute();
    }
  }
}
