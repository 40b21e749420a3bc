/*
 * Turns parsed course instructions into commands, runs them, and records each instruction's start
 * and finish time in a JSON report. handleCourse feeds each instruction to handleInstruction,
 * which builds an InstructionCommand and passes its CommandInfo list to handleCommandInfos. There,
 * immediate commands run at once on the calling thread. Any sequential ones run on a new thread
 * that honours pause(), waits on model until the group is finished, and may then arm a timeout
 * timer. startTime, executedCount and executedInstructions are shared by all these runs, and
 * toJson snapshots them; release() disposes the timer and every tracked run.
 */
package com.edu.android.aikid.teach.models.command;

import android.os.SystemClock;

import com.bytedance.common.utility.Logger;
import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.entity.CourseInstruction;
import com.edu.android.aikid.teach.entity.Instruction;
import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.lesson.command.base.Command;
import com.edu.android.aikid.teach.models.lesson.command.callback.TimeCallback;
import com.edu.android.aikid.teach.monitor.ClassMonitor;
import com.edu.android.common.keylog.KeyLogUtil;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandManager {
    public static final String TAG = "h";
    /**
     * 暂停标识
     */
    private volatile boolean paused = false;
    /**
     * Every subscription handle made in handleCommandInfos is added to this. release()
     * disposes it and sets it to null, and after that new handles are not passed anywhere.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Built once, from the first course's JSON, and holds only lesson_id, teacher_id, ppt_domain
     * and version; toJson adds the instruction array to it.
     */
    private JSONObject commandJson;
    /**
     * Raw JSON of each started instruction, in start order. Appending to it and incrementing
     * executedCount happen together under this list's lock, as do the finish times and toJson.
     */
    private JSONArray executedInstructions = new JSONArray();
    /**
     * Next instructionIndex to hand out; it starts at 0, so the first recorded instruction gets
     * index 0.
     */
    private int executedCount = 0;
    /**
     * Epoch millis of the first markStart or handleCourse call, with 0 meaning not yet set; every
     * recorded time is seconds relative to it.
     */
    private volatile long startTime;
    /**
     * Pending timeout of the last finished sequential instruction; each new one replaces it, and
     * cancelTimer disposes it.
     */
    private Disposable timer;

    /**
     * Returns an empty string until handleCourse has built commandJson. Otherwise it puts the live
     * array under "instruction", replacing any earlier value. On a JSONException it logs and still
     * serialises what it has.
     */
    public String toJson() {
        if (commandJson != null) {
            synchronized (executedInstructions) {
                try {
                    commandJson.put("instruction", executedInstructions);
                } catch (JSONException e) {
                    e.printStackTrace();
                    com.bytedance.common.utility.h.c("");
                }
                return commandJson.toString();
            }
        }
        return "";
    }

    /**
     * Only the first call counts; later calls keep the original origin so all timestamps stay
     * comparable.
     */
    public void markStart() {
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * 处理课程
     */
    public void handleCourse(CourseInstruction uncategorizedOrderCommand, HaveClassModel model, JSONObject courseInstructJson) {
        // Same once-only rule as markStart, so a course started without markStart still has a time
        // origin.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        // A failed copy leaves commandJson null, so the next handleCourse call tries again and
        // toJson returns an empty string meanwhile.
        if (commandJson == null) {
            try {
                commandJson = new JSONObject(courseInstructJson, new String[]{"lesson_id", "teacher_id", "ppt_domain", "version"});
            } catch (JSONException e) {
                e.printStackTrace();
                KeyLogUtil.logWithTag(TAG, "CommandManager_handle_Exception = " + e.toString(), 4);
            }
        }
        // The header is captured before this check, so even a course with no instruction list sets
        // commandJson.
        if (uncategorizedOrderCommand == null || uncategorizedOrderCommand.getInstructionList() == null) {
            return;
        }
        for (int i = 0; i < uncategorizedOrderCommand.getInstructionList().size(); i++) {
            Instruction instruction = uncategorizedOrderCommand.getInstructionList().get(i);
            if (instruction != null) {
                // Relies on the parsed instruction list and the JSON "instruction" array having
                // the same order, so element i of each describes the same instruction.
                instruction.setRawJson(courseInstructJson.optJSONArray("instruction").optJSONObject(i));
                ClassMonitor.reportNewInstruction(instruction.getName(), instruction.getRawJson().toString());
                handleInstruction(instruction, model);
            } else {
                Logger.e(TAG, "instruction is null");
            }
        }
    }

    /**
     * 处理指令
     */
    public void handleInstruction(Instruction instruction, HaveClassModel model) {
        final InstructionCommand instructionCommand = new InstructionCommand(instruction, model);
        // An instruction with no command infos produces nothing: no recording, no
        // onCommandExecute, no timer.
        if (instruction.getCommandInfos() == null || instruction.getCommandInfos().size() <= 0) {
            return;
        }
        handleCommandInfos(instructionCommand, instruction.getCommandInfos(), model);
    }

    /**
     * 根据指令子项，添加对应子命令
     *
     * @param instructionCommand 课程指令
     * @param commandInfoList    自身命令子项
     * @param model              教案模型
     */
    private void handleCommandInfos(final InstructionCommand instructionCommand, List<CommandInfo> commandInfoList, HaveClassModel model) {
        if (commandInfoList == null || commandInfoList.size() <= 0) {
            return;
        }
        /**
         * 是否有立即执行的指令
         */
        boolean hasImmediately = false;
        // Sorts each info into one of three places. immediately == 1 goes to the immediate list,
        // and is dropped if the factory returns null. A positive startTime makes it an observer.
        // Anything else joins the sequential list. For example, infos [immediate, startTime 3,
        // plain] give one of each.
        for (CommandInfo commandInfo : commandInfoList) {
            Command command = CommandFactory.create(commandInfo.getType(), model, commandInfo);

            if (commandInfo.getImmediately() == 1) {
                hasImmediately = true;
                if (command != null) {
                    instructionCommand.addImmediateCommand(command);
                }
            } else {
                if (commandInfo.getStartTime() > 0) {
                    instructionCommand.addObserver((TimeCallback) command);
                } else {
                    instructionCommand.addCommand(command);
                }
            }
        }
        // True only when every info was immediate and the factory built a command for each, e.g. 3
        // infos, all immediate, 3 non-null commands. Such an instruction is recorded and run
        // entirely here, with no pause check and no timer.
        if (instructionCommand.getCommands() != null && instructionCommand.getCommands().size() == commandInfoList.size()) {
            // Schedulers.trampoline() runs the subscribe body on the calling thread, so
            // handleCommandInfos returns only after these commands have executed.
            Completable.create(new CompletableOnSubscribe() {
                @Override
                public void subscribe(CompletableEmitter emitter) throws Exception {
                    JSONObject courseJSON = null;//需要上报的数据
                    try {
                        courseJSON = instructionCommand.getInstruction().getRawJson();
                        if (courseJSON != null) {
                            synchronized (executedInstructions) {
                                // Seconds since startTime as a double, e.g. 2500 ms after
                                // startTime gives 2.5.
                                courseJSON.put("startExecuteTime", (double) (System.currentTimeMillis() - startTime) / 1000);
                                // Post-increment: the first recorded instruction gets index 0,
                                // while the log below prints the already incremented count, 1.
                                courseJSON.put("instructionIndex", executedCount++);
                                executedInstructions.put(courseJSON);
                                KeyLogUtil.logWithTag(TAG, "CommandManager_handleCommandInfos = " + "startExecuteTime : " + (double) (System.currentTimeMillis() - startTime) / 1000
                                        + "instructionIndex : " + executedCount);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        KeyLogUtil.logWithTag(TAG, "CommandManager_handleCommandInfos_Exception = " + e.toString(), 4);
                    }
                    // On this path onCommandExecute fires before the commands run, whereas the
                    // sequential path calls it after instructionCommand.execute().
                    model.onCommandExecute(instructionCommand.getInstructionId(), instructionCommand.getInstructionName());
                    for (final Command command : instructionCommand.getCommands()) {
                        KeyLogUtil.logWithTag(TAG, "CommandManager_handleCommandInfos = " + command.getClass().getSimpleName() + " startTime: " + SystemClock.uptimeMillis());
                        command.execute();
                    }
                    if (courseJSON != null) {
                        synchronized (executedInstructions) {
                            // Written into the same JSONObject already held by
                            // executedInstructions, so toJson sees it without re-adding.
                            courseJSON.put("finishExecuteTime", (double) (System.currentTimeMillis() - startTime) / 1000);
                        }
                        KeyLogUtil.logWithTag(TAG, "CommandManager_handleCommandInfos = " + "finishExecuteTime : " + (double) (System.currentTimeMillis() - startTime) / 1000);
                    }
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.trampoline())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            if (disposables != null) {
                                disposables.add(disposable);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });

            KeyLogUtil.logWithTag(TAG, "CommandManager_handleCommandInfos = " + "此指令全是立即执行指令", 1);
            return;
        }

        // Mixed case: immediate commands run first, synchronously on the calling thread, and are
        // not recorded in executedInstructions; only the sequential part below gets timed.
        if (instructionCommand.getCommands() != null && instructionCommand.getCommands().size() > 0) {
            //启动并行的立即执行指令
            Completable.create(new CompletableOnSubscribe() {
                @Override
                public void subscribe(CompletableEmitter emitter) throws Exception {
                    for (final Command command : instructionCommand.getCommands()) {
                        KeyLogUtil.logWithTag(TAG, "CommandManager_handleCommandInfos = " + command.getClass().getSimpleName() + " startTime: " + SystemClock.uptimeMillis());
                        command.execute();
                    }
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.trampoline())
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            if (disposables != null) {
                                disposables.add(disposable);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }

        // Reported here for the immediate part; if sequential commands follow, the new thread
        // reports the same id again after they start.
        if (hasImmediately) {
            model.onCommandExecute(instructionCommand.getInstructionId(), instructionCommand.getInstructionName());
        }

        // Instructions with only observers, or only immediate commands, stop here, so they never
        // get recorded, waited on, or timed out.
        if (!instructionCommand.hasCommands()) {
            KeyLogUtil.logWithTag(TAG, "CommandManager_handleCommandInfos = 无正常执行指令", 4);
            return;
        }

        // Each instruction with sequential commands gets its own new thread, so its pause and wait
        // loops block only that thread, and two such instructions handled back to back can
        // overlap.
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                KeyLogUtil.logWithTag(TAG, "CommandManager_handleCommandInfos = " + "开始执行指令 " + instructionCommand.getNodeId());
                // Starting a new sequential instruction cancels the previous instruction's pending
                // timeout before it can reach onTimeout.
                cancelTimer();
                synchronized (CommandManager.this) {
                    // pause() and resume() call notifyAll on this instance. The loop rechecks the
                    // flag and isDisposed() after every wake, and an interrupt only leads to another wait.
                    while (paused && !emitter.isDisposed()) {
                        try {
                            KeyLogUtil.logWithTag(TAG, "CommandManager_handleCommandInfos = " + "1-指令开始处暂停");
                            CommandManager.this.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Once isDisposed() is true, nothing is recorded or executed.
                if (emitter.isDisposed()) {
                    KeyLogUtil.logWithTag(TAG, "CommandManager_handleCommandInfos = " + "1-" + instructionCommand + emitter.isDisposed());
                    return;
                }
                JSONObject courseJSON = null;//需要上报的数据

                try {
                    courseJSON = instructionCommand.getInstruction().getRawJson();
                    if (courseJSON != null) {
                        synchronized (executedInstructions) {
                            courseJSON.put("startExecuteTime", (double) (System.currentTimeMillis() - startTime) / 1000);
                            // Recording happens after the pause gate, so an instruction handled
                            // while paused gets its start time and index only once resumed.
                            courseJSON.put("instructionIndex", executedCount++);
                            executedInstructions.put(courseJSON);
                            KeyLogUtil.logWithTag(TAG, "CommandManager_handleCommandInfos = " + "startExecuteTime : " + (double) (System.currentTimeMillis() - startTime) / 1000
                                    + "instructionIndex : " + executedCount);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    KeyLogUtil.logWithTag(TAG, "CommandManager_handleCommandInfos_Exception = " + e.toString(), 4);
                }

                try {
                    // Runs the sequential commands in order, after giving each ListCallback
                    // command the observer list. If execute throws, onCommandExecute is skipped,
                    // the error is logged, and the thread still goes on to wait for isFinished.
                    instructionCommand.execute();
                    model.onCommandExecute(instructionCommand.getInstructionId(), instructionCommand.getInstructionName());
                } catch (Exception e) {
                    e.printStackTrace();
                    KeyLogUtil.logWithTag(TAG, "CommandManager_handleCommandInfos_Exception = " + e.toString(), 4);
                }

                // Blocks until the group and all its observers report finished. It wakes only when
                // other code calls notify or notifyAll on model, or when the thread is
                // interrupted, and each wake rechecks both conditions.
                synchronized (model) {
                    while (!instructionCommand.isFinished() && !emitter.isDisposed()) {
                        try {
                            model.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (emitter.isDisposed()) {
                    KeyLogUtil.logWithTag(TAG, "CommandManager_handleCommandInfos = " + "2-" + instructionCommand + emitter.isDisposed());
                    return;
                }
                // A second pause gate: a pause that arrives while the commands run holds back the
                // finish time and the timeout until resume().
                synchronized (CommandManager.this) {
                    while (paused && !emitter.isDisposed()) {
                        try {
                            KeyLogUtil.logWithTag(TAG, "CommandManager_handleCommandInfos = " + "2-指令开始处暂停");
                            CommandManager.this.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (emitter.isDisposed()) {
                    KeyLogUtil.logWithTag(TAG, "CommandManager_handleCommandInfos = " + "3-" + instructionCommand + emitter.isDisposed());
                    return;
                }

                if (courseJSON != null) {
                    synchronized (executedInstructions) {
                        // The finish time is taken after the gate, so a paused gap is included,
                        // e.g. start 2.5, 4 s of work and 10 s paused give 16.5.
                        courseJSON.put("finishExecuteTime", (double) (System.currentTimeMillis() - startTime) / 1000);
                    }
                    KeyLogUtil.logWithTag(TAG, "CommandManager_handleCommandInfos = " + "finishExecuteTime : " + (double) (System.currentTimeMillis() - startTime) / 1000);
                }
                // A wait timeout of 0 or less sets no timer. Otherwise, after that many seconds,
                // onTimeout gets the paused flag as read when it fires and the node id, unless
                // cancelTimer ran first.
                if (instructionCommand.getWaitTimeOut() > 0) {
                    // Observable.empty() emits nothing and delay shifts its completion, so
                    // doOnComplete runs once the delay has passed.
                    timer = Observable.empty()
                            .delay(instructionCommand.getWaitTimeOut(), TimeUnit.SECONDS)
                            .subscribeOn(Schedulers.io())
                            .doOnComplete(new Action() {
                                @Override
                                public void run() throws Exception {
                                    model.onTimeout(paused, instructionCommand.getNodeId());
                                }
                            }).subscribe();
                }
                KeyLogUtil.logWithTag(TAG, "CommandManager_handleCommandInfos = " + "结束执行指令 ：" + instructionCommand);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        if (disposables != null) {
                            disposables.add(disposable);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        KeyLogUtil.logWithTag(TAG, "CommandManager_handleCommandInfos_onError = " + instructionCommand + ", " + e.toString());
                    }
                });
    }


    /**
     * Repeated calls do nothing once timer is null or reports isDisposed().
     */
    public void cancelTimer() {
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
            timer = null;
        }
    }

    /**
     * Wakes every thread parked in a pause loop so it rechecks the flag; with paused now true, it
     * goes back to waiting.
     */
    public void pause() {
        synchronized (this) {
            paused = true;
            notifyAll();
        }
    }

    /**
     * Clearing the flag under the same lock before notifyAll lets each parked instruction thread
     * leave its pause loop on wake.
     */
    public void resume() {
        synchronized (this) {
            paused = false;
            notifyAll();
        }
    }

    /**
     * Cancels the pending timeout first, then disposes every tracked run; a thread blocked in a
     * pause or model wait sees isDisposed() on its next wake and returns without recording more.
     */
    public void release() {
        cancelTimer();
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
    }
}
