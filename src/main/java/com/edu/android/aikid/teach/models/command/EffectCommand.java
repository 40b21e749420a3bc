/*
 * Forwards the effect named by the command data's "effect_key" to the model, reporting start and
 * end events around it.
 */
package com.edu.android.aikid.teach.models.command;

import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.lesson.command.base.TimedCommand;

public class EffectCommand extends TimedCommand {
    private HaveClassModel model;
    private CommandInfo commandInfo;
    private boolean done = false;

    public EffectCommand(HaveClassModel model,String instructName, CommandInfo commandInfo) {
        super(instructName, commandInfo);
        this.model = model;
        this.commandInfo = commandInfo;
    }

    @Override
    public void execute() {
        start();
        String effectKey = this.commandInfo.getDataJson().optString("effect_key");
        model.forwardEffect(effectKey);
        // done is set before finish(), so isFinished turns true once forwardEffect returns, and
        // stays false if forwardEffect throws.
        done = true;
        finish(true, "");

    }

    @Override
    public boolean isFinished() {
        return done;
    }
}
