/*
 * Ends a lesson: execute logs its uptime and asks the model to report the lesson result.
 * isFinished is always true, even before execute runs, so a group never waits on it.
 */
package com.edu.android.aikid.teach.models.command;

import android.os.SystemClock;

import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.lesson.command.base.TimedCommand;
import com.edu.android.common.keylog.KeyLogUtil;

public class EndCommand extends TimedCommand {
    private HaveClassModel model;

    public EndCommand(HaveClassModel model, String instructName, CommandInfo data) {
        super(instructName, data);
        this.model = model;
    }

    @Override
    public void execute() {
        KeyLogUtil.logWithTag("Command", "EndCommand_execute = " + "startTime : " + SystemClock.uptimeMillis());
        model.reportLessonResult();
    }

    @Override
    public boolean isFinished() {
        return true;
    }
}
