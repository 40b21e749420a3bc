package com.edu.android.aikid.teach.models.command;

import android.net.Uri;

import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.lesson.command.base.TimedCommand;

/**
 * Resolves "ppt_uri" through getPptUrl and plays the result. done is set inside execute(), so the
 * group sees it finished as soon as execute returns.
 */
public class PptCommand extends TimedCommand {
    private HaveClassModel model;
    private CommandInfo commandInfo;
    private boolean done;

    public PptCommand(HaveClassModel model, String instructName, CommandInfo commandInfo) {
        super(instructName,commandInfo);
        this.model = model;
        this.commandInfo = commandInfo;
    }

    @Override
    public void execute() {
        start();
        String pptUri = this.commandInfo.getDataJson().optString("ppt_uri");
        model.forwardPpt(Uri.parse(model.getPptUrl(pptUri)));
        done = true;
        finish(true, "");
    }

    @Override
    public boolean isFinished() {
        return done;
    }
}
