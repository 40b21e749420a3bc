/*
 * Reads two optional JSON arrays, one of upcoming video keys and one of PPT keys, and turns them
 * into lists of strings. It then asks HaveClassModel to prefetch them and finishes synchronously.
 * Video keys go through unchanged, while each PPT key is resolved to a URL by the model first. A
 * missing array is passed on as null, not as an empty list.
 */
package com.edu.android.aikid.teach.models.command;

import android.os.SystemClock;

import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.lesson.command.base.TimedCommand;
import com.edu.android.common.keylog.KeyLogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * The type Preload command.
 */
public class PreloadCommand extends TimedCommand {
  private HaveClassModel model;
  private CommandInfo commandInfo;
  /**
   * Plain boolean, set only at the end of execute, so isFinished stays false until
   * prefetchResources has returned.
   */
  private boolean done = false;

  /**
   * Instantiates a new Preload command.
   *
   * @param model       the model
   * @param name        the name
   * @param commandInfo the command info
   */
  public PreloadCommand(HaveClassModel model, String name, CommandInfo commandInfo) {
    super(name, commandInfo);
    this.model = model;
    this.commandInfo = commandInfo;
  }

  @Override
  public void execute() {
    start();
    KeyLogUtil.logWithTag("Command", "PreloadCommand_execute = startTime : " + SystemClock.uptimeMillis());
    JSONArray nextVideoList = commandInfo.getDataJson().optJSONArray("next_video_key_list");
    JSONArray nextPPTList = commandInfo.getDataJson().optJSONArray("next_ppt_key_list");
    // Stays null when the matching key is absent; an empty array gives an empty list instead.
    List<String> videoUrls = null;
    List<String> pptUrls = null;
    if (nextVideoList != null) {
      videoUrls = new ArrayList<>();
      // Video keys are passed on unchanged; PPT keys are first resolved through getPptUrl.
      for (int i = 0; i < nextVideoList.length(); i++) {
        // optString gives an empty string for a missing entry, so the list has the same length as
        // the array.
        videoUrls.add(nextVideoList.optString(i));
      }
    }
    if (nextPPTList != null) {
      pptUrls = new ArrayList<>();
      for (int i = 0; i < nextPPTList.length(); i++) {
        pptUrls.add(model.getPptUrl(nextPPTList.optString(i)));
      }
    }
    // Called even when both lists are null, so the model must accept null for either argument.
    model.prefetchResources(videoUrls, pptUrls);
    finish(true, "");
    done = true;
  }

  @Override
  public boolean isFinished() {
    return done;
  }

}
