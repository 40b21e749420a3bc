/*
 * Stops audio recording through the model and reports success at once, so the command always
 * counts as finished.
 */
package com.edu.android.aikid.teach.models.command;

import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.lesson.command.base.TimedCommand;

public class CloseRecordAudioCommand extends TimedCommand {

    public CloseRecordAudioCommand(HaveClassModel dispatch, String type, CommandInfo data) {
        super(type, data);
        model = dispatch;
    }

    private HaveClassModel model;

    @Override
    public void execute() {
        start();
        model.forwardCloseRecordAudio();
        finish(true, "");
    }

    @Override
    public boolean isFinished() {
        return true;
    }

}
