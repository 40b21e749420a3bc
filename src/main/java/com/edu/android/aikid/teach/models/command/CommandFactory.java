/*
 * Maps a command type string to a new command instance, handing most types the model and the
 * command data. Matching is exact and case-sensitive, and any unrecognized type yields an
 * EmptyCommand instead of null.
 */
package com.edu.android.aikid.teach.models.command;

import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.lesson.command.base.Command;

public class CommandFactory {

    public static Command create(String type, HaveClassModel dispatch, CommandInfo data) {

        // The type must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (type) {
            case "start":
                // The start, total_reward and total_score commands do not receive the model.
                return new SignalCommand(type, data);
            case "animation":
                return new AnimationCommand(dispatch, type, data);
            case "close_exercise":
                return new CloseExerciseCommand(dispatch, type, data);
            case "close_record_audio":
                return new CloseRecordAudioCommand(dispatch, type, data);
            case "close_subtitle":
                return new CloseSubtitleCommand(dispatch, type, data);
            case "end":
                return new EndCommand(dispatch, type, data);
            case "exercise":
                return new QuestionCommand(dispatch, type, data);
            case "play":
                // Returns an empty group, ignoring both the model and the data.
                return new CommandGroup();
            case "play_ppt":
                return new PptCommand(dispatch, type, data);
            case "play_video":
                return new PlayVideoCommand(dispatch, type, data);
            case "preload":
                return new PreloadCommand(dispatch, type, data);
            case "record_audio":
                return new RecordAudioCommand(dispatch, type, data);
            case "subtitle":
                return new SubTitleCommand(dispatch, type, data);
            case "tips":
                return new TipsCommand(dispatch, type, data);
            case "total_reward":
                return new TotalRewardCommand(type, data);
            case "total_score":
                return new TotalScoreCommand(type, data);
            case "effect":
                return new EffectCommand(dispatch, type, data);
            case "close_effect":
                return new CloseEffectCommand(dispatch, type, data);
            case "bear_feedback":
                return new BearFeedbackCommand(dispatch, type, data);
            default:
                // Unknown types still produce a command, so callers never get null back.
                return new EmptyCommand(type, data);
        }

    }

}
