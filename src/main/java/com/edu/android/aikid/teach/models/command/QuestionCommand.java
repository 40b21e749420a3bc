/*
 * Shows a question exercise. Creating the command already asks the model to prepare the exercise,
 * and execute asks it to show the same question. Both calls use a websocket URL built from the API
 * base URL and the data's "falcon_uri". isFinished is always true, so a group never waits for the
 * exercise to be answered.
 */
package com.edu.android.aikid.teach.models.command;

import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.lesson.command.base.TimedCommand;
import com.edu.android.common.config.ApiHost;

public class QuestionCommand extends TimedCommand {
    private HaveClassModel model;
    private CommandInfo commandInfo;

    /**
     * The constructor already passes the question to forwardPrepareExercise, so just creating this command
     * reaches the model, even if execute() never runs.
     */
    public QuestionCommand(HaveClassModel model,String instructName, CommandInfo commandInfo) {
        super(instructName, commandInfo);
        this.model = model;
        this.commandInfo = commandInfo;
        prepareQuestion();
    }

    @Override
    public void execute() {
        start();
        String questionId = null,falconUri=null,url=null,uri=null;
        if(this.commandInfo!=null) {
            questionId = this.commandInfo.getDataJson().optString("question_id");
            url = this.commandInfo.getDataJson().optString("url");
            uri = this.commandInfo.getDataJson().optString("uri");
            falconUri = this.commandInfo.getDataJson().optString("falcon_uri");
        }
        // The base and falcon_uri are joined with no separator added, so any slash between them
        // must come from one of the two parts.
        String websocketUrl = ApiHost.getBaseUrl()+falconUri;
        if(model!=null) {
            model.forwardShowExercise(questionId, websocketUrl);
        }
        finish( true, "");
    }
    /**
     * Reads the same fields as execute but calls forwardPrepareExercise, and reports no start or
     * end event.
     */
    private void prepareQuestion(){
        String questionId = null,falconUri=null,url=null,uri=null;
        if(this.commandInfo!=null) {
            questionId = this.commandInfo.getDataJson().optString("question_id");
            url = this.commandInfo.getDataJson().optString("url");
            uri = this.commandInfo.getDataJson().optString("uri");
            falconUri = this.commandInfo.getDataJson().optString("falcon_uri");
        }
        String websocketUrl = ApiHost.getBaseUrl()+falconUri;
        if(model!=null) {
            model.forwardPrepareExercise(questionId, websocketUrl);
        }
    }
    @Override
    public boolean isFinished() {
        return true;
    }
}
