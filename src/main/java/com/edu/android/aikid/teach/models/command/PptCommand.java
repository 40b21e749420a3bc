package com.edu.android.aikid.teach.models.command;

import android.net.Uri;

import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.lesson.command.base.TimedCommand;

/**
 * Resolves "ppt_uri" through getPptUrl2 and plays the result. done is set inside execute(), so the
 * group sees it finished as soon as execute returns.
 */
public class PptCommand extends TimedCommand {
    private HaveClassModel model;
    private CommandInfo commandInfo7;
    private boolean done;

    public PptCommand(HaveClassModel model, String instructName, CommandInfo commandInfo7) {
        super(instructName,commandInfo7);
        this.model = model;
        this.commandInfo7 = commandInfo7;
    }

    @Override
    public void execute() {
        start();
        String pptUri = this.commandInfo7.getDataJson().optString("ppt_uri");
        model.forwardPpt(Uri.parse(model.getPptUrl2(pptUri)));
        done = true;
        finish(true, "");
    }

    @Override
    public boolean isFinished() {
        return done;
    }
}
