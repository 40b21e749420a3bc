/*
 * A command that does no work: execute makes one h.b call, and isFinished is always true, so a
 * group never waits on it.
 */
package com.edu.android.aikid.teach.models.command;

import com.bytedance.common.utility.Logger;
import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.lesson.command.base.TimedCommand;

public class EmptyCommand extends TimedCommand {
    public EmptyCommand(String instructName, CommandInfo data) {
        super(instructName, data);
    }

    @Override
    public void execute() {
        com.bytedance.common.utility.h.b("Command", "EmptyCommand execute");
    }

    @Override
    public boolean isFinished() {
        return true;
    }
}
