/*
 * Executes an animation command by reading its type, key, count and running reward total from the
 * command data and forwarding them to the model with the command's start time.
 */
package com.edu.android.aikid.teach.models.command;

import android.os.SystemClock;
import android.text.TextUtils;

import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.lesson.command.base.TimedCommand;
import com.edu.android.common.keylog.KeyLogUtil;

public class AnimationCommand extends TimedCommand {

    private HaveClassModel model;

    private boolean finished = false;

    private CommandInfo commandInfo;

    public AnimationCommand(HaveClassModel dispatch, String type, CommandInfo data) {
        super(type, data);
        model = dispatch;
        commandInfo = data;
    }

    @Override
    public void execute() {
        long currentTime = start();

        String animKey = commandInfo.getDataJson().optString("animation_key");
        String animType = commandInfo.getDataJson().optString("animation_type");
        // Missing fields read as empty strings or 0; current_total_count is the running reward
        // total stamped on reward animations when a replay is loaded.
        int count = commandInfo.getDataJson().optInt("count");
        long current_total_count = commandInfo.getDataJson().optLong("current_total_count");
        KeyLogUtil.logWithTag("Command", "AnimCommand_execute = startTime : "+ SystemClock.uptimeMillis()+ " animType : " +animType + "," + commandInfo.getDataJson().toString());
        if (!TextUtils.isEmpty(animType)) {
            model.forwardCommandTimed(currentTime, animType, count, current_total_count);
        }
        // The command counts as finished even when an empty type meant nothing was forwarded.
        finished = true;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }


}
