/*
 * Shows timed feedback through the model and then marks itself finished after its duration in
 * seconds, waking any threads waiting on the model's monitor.
 */
package com.edu.android.aikid.teach.models.command;

import android.text.TextUtils;

import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.lesson.command.base.TimedCommand;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class BearFeedbackCommand extends TimedCommand {

    private HaveClassModel model;

    private volatile boolean finished = false;

    private CommandInfo commandInfo;

    /**
     * Both the data and the model are required; a null value is rejected here rather than failing
     * later in execute.
     */
    public BearFeedbackCommand(HaveClassModel dispatch, String type, CommandInfo data) {
        super(type, data);
        if (data == null) {
            throw new IllegalArgumentException("commandInfo can't be null");
        }
        if (dispatch == null) {
            throw new IllegalArgumentException("HaveClassModel can't be null");
        }
        model = dispatch;
        commandInfo = data;
    }

    @Override
    public void execute() {
        String style = commandInfo.getDataJson().optString("style");
        String vid = commandInfo.getDataJson().optString("vid");
        int starCount = commandInfo.getDataJson().optInt("star_count");
        int gemCount = commandInfo.getDataJson().optInt("gem_count");
        int duration = commandInfo.getDataJson().optInt("duration");
        int feedback = commandInfo.getDataJson().optInt("feedback");
        // Feedback is shown only with a non-empty style and a positive duration, but the timer
        // below always runs, so a command with duration 0 finishes almost immediately.
        if (!TextUtils.isEmpty(style) && duration > 0) {
            model.handleFeedback(style, vid, starCount, gemCount, duration, feedback);
        }
        // A timer of duration seconds on the io scheduler, for example 3 seconds for duration 3,
        // sets finished on completion or error and calls notifyAll on the model, whose monitor is
        // held for the update.
        Observable.timer(duration, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(new Observer() {
            public void onTick(Long aLong) {

            }

            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Object o) {
                onTick((Long) o);
            }

            @Override
            public void onError(Throwable throwable) {
                synchronized (model){
                    finished = true;
                    model.notifyAll();
                }
            }

            @Override
            public void onComplete() {
                synchronized (model){
                    finished = true;
                    model.notifyAll();
                }
            }
        });
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public long getStartTime() {
        // Falls back to 0 only if commandInfo is null, which the constructor already rejects.
        return commandInfo != null ? commandInfo.getStartTime() : 0;
    }

    @Override
    public void onSignal(long startTime) {
        super.onSignal(startTime);
        // Runs execute at most once, on the first signal whose time is strictly later than this
        // command's start time; a signal exactly at the start time does not trigger it.
        if (startTime > getStartTime()) {
            if (!executed) {
                executed = true;
                execute();
            }
        }
    }

}
