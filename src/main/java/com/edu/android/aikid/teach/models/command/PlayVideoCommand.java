/*
 * Plays the video named in the command's data JSON through HaveClassModel and relays the player's
 * progress to registered TimeCallbacks, so timed commands fire as playback passes their start
 * times. Completion comes either from the player's state-change callback or at once for an empty
 * key. Either way it sets finished while holding the model's monitor and calls notifyAll, then
 * calls finish and sends -1 to every callback. Callbacks must be added through addCallbacks before
 * execute runs, or they miss progress.
 */
package com.edu.android.aikid.teach.models.command;

import android.text.TextUtils;

import com.bytedance.common.utility.h;
import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.lesson.command.base.TimedCommand;
import com.edu.android.aikid.teach.models.lesson.command.callback.ListCallback;
import com.edu.android.aikid.teach.models.lesson.command.callback.TimeCallback;
import com.edu.android.aikid.teach.views.VideoSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Play video command.
 */
public class PlayVideoCommand extends TimedCommand implements ListCallback<Long> {

  private HaveClassModel model;
  private CommandInfo commandInfo;
  /**
   * Volatile because isFinished may be read on a different thread from the player callback that
   * sets it.
   */
  private volatile boolean finished;
  /**
   * Receives every progress value and then a final -1; duplicates are kept, so a callback added
   * twice is signalled twice.
   */
  private List<TimeCallback> callbacks = new ArrayList<>();

  /**
   * Instantiates a new Play video command.
   *
   * @param model       the model
   * @param type        the command type
   * @param commandInfo the command info
   */
  public PlayVideoCommand(HaveClassModel model, String type, CommandInfo commandInfo) {
    super(type, commandInfo);
    this.model = model;
    this.commandInfo = commandInfo;
    finished = false;
  }

  @Override
  public void execute() {
    h.b("Command", "PlayVideoCommand execute");
    start();
    String videoKey = commandInfo.getDataJson().optString("video_key");
    // Only the value 1 counts as cycling; a missing key defaults to 0, which plays once and waits.
    boolean isCycle = commandInfo.getDataJson().optInt("is_cycle", 0) == 1;
    String videoType = commandInfo.getDataJson().optString("play_type", "normal");
    if (isCycle) { // 如果是循环视频则不用等待完成，可直接执行下一条命令
      // A cycling video reports finished at once but returns before finish and the -1 signal, so
      // callbacks get nothing from this path.
      finished = true;
      return;
    }
    // An empty video_key logs and completes at once, because no player callback is registered to
    // set finished.
    if (!TextUtils.isEmpty(videoKey)) {
      model.forwardPlayVideo(videoKey, isCycle, videoType, new VideoSource.VideoSourceType() {
        @Override
        public void onPlayProgress(long progress) {
          // Progress is passed unchanged: a TipsCommand whose start time is 5000 runs on the first
          // value above 5000, for example 5001.
          notifyCallbacks(progress);
        }

        @Override
        public void onPlayStateChanged(int code) {
          // finished is set inside the model's monitor before notifyAll, so any thread woken from
          // model.wait() sees true.
          synchronized (model) {
            finished = true;
            model.notifyAll();
          }
          finish(true, "");
          // -1 makes each TimedCommand that has not yet run execute now (TimedCommand.onSignal),
          // so commands whose start time playback never passed still run.
          notifyCallbacks(-1L);
          h.b("Command", "playVideo Completed code " + code + "," + this);
        }
      });
    } else {
      h.d("Command", "PlayVideoCommand videoPath is empty");
      synchronized (model) {
        finished = true;
        model.notifyAll();
      }
      finish(true, "");
      notifyCallbacks(-1L);
    }
  }

  @Override
  public boolean isFinished() {
    return finished;
  }

  @Override
  public void addCallbacks(List callbacks) {
    this.callbacks.addAll(callbacks);
  }

  /**
   * Notify callbacks.
   *
   * @param signal the signal
   */
  public void notifyCallbacks(Long signal) {
    for (TimeCallback timeCallback : callbacks) {
      timeCallback.onSignal(signal);
    }
  }
}
