/*
 * Closes the subtitle named by the close_id field of the command data and then reports success.
 */
package com.edu.android.aikid.teach.models.command;

import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.lesson.command.base.TimedCommand;

public class CloseSubtitleCommand extends TimedCommand {

    private volatile boolean finished = false;

    private HaveClassModel model;

    private CommandInfo commandInfo;

    public CloseSubtitleCommand(HaveClassModel dispatch, String type, CommandInfo data) {
        super(type, data);
        model = dispatch;
        commandInfo = data;
    }

    @Override
    public void execute() {
        start();

        // A missing close_id is passed to the model as an empty string.
        String closeId = commandInfo.getDataJson().optString("close_id");
        model.forwardCloseSubtitle(closeId);
        // Volatile so a thread polling isFinished sees the update made by the executing thread.
        finished = true;
        finish(true, "");
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

}
