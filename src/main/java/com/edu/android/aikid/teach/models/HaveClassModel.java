/*
 * Takes lesson command JSON strings from any thread and funnels them onto a private HandlerThread,
 * where they wait until startPlayback releases them. Each command is checked against this model's
 * lesson and teacher ids, parsed by Gson into a CourseInstruction and handed to CommandManager
 * together with this model. The public forward* and onCommandExecute methods relay events to a
 * single PlaybackListener and drop them when none is set. Launch timings for socket, stream and
 * first play are each reported once, measured from construction. Android lifecycle events pause
 * and release the dispatcher, the handler thread and the feedback video engine, while resume() and
 * reportLessonResult are called explicitly by the owner.
 */
package com.edu.android.aikid.teach.models;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.edu.android.aikid.teach.entity.CommandInfo;
import com.edu.android.aikid.teach.entity.CommandInfoGsonAdapter;
import com.edu.android.aikid.teach.entity.CourseInstruction;
import com.edu.android.aikid.teach.models.command.CommandManager;
import com.edu.android.aikid.teach.monitor.ClassMonitor;
import com.edu.android.aikid.teach.provider.LectureProvider2;
import com.edu.android.aikid.teach.provider.PlaybackProvider;
import com.edu.android.aikid.teach.views.VideoSource;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.keylog.KeyLogUtil;
import com.edu.android.common.network.LectureFlagStore;
import com.edu.android.common.response.BaseResponse;
import com.edu.android.common.preload.Callback;
import com.edu.android.common.preload.ImagePrefetcher;
import com.edu.android.common.preload.PreloadManager;
import com.edu.android.common.provider.ProviderCallback;
import com.edu.android.common.provider.ResultCallback;
import com.edu.android.common.widget.VideoDataSource;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.TTVideoEngine;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance owns a background thread from construction until onDestroy, so every instance
 * needs its lifecycle wired up.
 */
public class HaveClassModel implements LifecycleObserver {

    private static final String TAG = "HaveClassModel";

    /**
     * Sink for every playback event this model produces; callbacks may arrive on the handler
     * thread as well as on the caller's thread.
     */
    public interface PlaybackListener {
        void onStart();

        void onCommand(long instructionId, String commandName);

        void onCommandTimed(long instructionId, String commandName, int code, long time);

        void onPpt(Uri pptUri);

        void onCloseSubtitle(String closeId);

        void onShowExercise(String questionId, String url);

        void onRecordAudio(String videoId, String videoKey, int countdown);

        void onFeedbackVideo(String style, String vid, int starCount, int gemCount, int duration, int feedbackType, TTVideoEngine videoEngine);

        void onSubtitle(String content, String style, String playType);

        void onPlayVideo(String videoKey, boolean loop, String playType, VideoSource.VideoSourceType callback);

        void onCloseExercise();

        void onEffect(String effectKey);

        void onPrepareExercise(String questionId, String url);

        void onCloseRecordAudio();

        void onTips(String tipType, String tip);

        void onInstruction();

        void onComplete();

        void onCloseEffect();
    }

    /**
     * May stay null; every call site checks it first, so events are dropped until a listener is
     * set.
     */
    protected PlaybackListener listener;

    private long startTime = 0;
    private long lessonId;
    private long teacherId;
    private JSONArray pendingJson = new JSONArray();
    /**
     * Touched only on the handler thread, so it needs no locking; it holds commands that arrived
     * before the first MSG_FLUSH.
     */
    private List<String> pendingCommands = new LinkedList<>();

    protected CommandManager commandDispatcher;

    protected CourseInstruction courseInstruction;
    protected Gson gson;

    private Handler handler;
    private HandlerThread handlerThread;
    private TTVideoEngine ttVideoEngine;

    /**
     * MSG_FLUSH opens the gate and drains the backlog; MSG_COMMAND carries one JSON string in
     * msg.obj.
     */
    private final int MSG_FLUSH = 1, MSG_COMMAND = 2;
    /**
     * Read and written only on the handler thread; once true it stays true, so later commands skip
     * the backlog.
     */
    private boolean ready = false;
    private volatile Callback<String> imagePrefetcher;

    /**
     * Volatile because it is set by the lifecycle callback and read by startPlayback and
     * enqueueJson, which may run on other threads.
     */
    private volatile boolean destroyed = false;
    /**
     * This flag and the two below make each launch metric report only on its first occurrence.
     */
    private volatile boolean socketStarted = false;
    private volatile boolean streamStarted = false;
    private volatile boolean playStarted = false;
    /**
     * Baseline for all three launch timings; set once in init.
     */
    private volatile long startUptime = -1;

    private String classId;

    /**
     * Both ids are kept so that commands addressed to another lesson or teacher can be rejected in
     * processJson.
     */
    public HaveClassModel(long lessonId, long teacherId) {
        this.lessonId = lessonId;
        this.teacherId = teacherId;
        init();
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * The handler thread starts here, so enqueueJson can queue messages right after construction.
     */
    private void init() {
        startUptime = SystemClock.uptimeMillis();
        gson = new GsonBuilder().registerTypeAdapter(CommandInfo.class, new CommandInfoGsonAdapter())
                .create();
        commandDispatcher = new CommandManager();

        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_FLUSH:
                        // Set before draining so that MSG_COMMANDs handled after this message
                        // bypass the list; messages run one at a time, so nothing can interleave
                        // with the drain.
                        ready = true;
                        for (String json : pendingCommands) {
                            processJson(json);
                        }
                        // Cleared after the loop rather than during it, which avoids modifying the
                        // list while iterating.
                        pendingCommands.clear();
                        break;

                    case MSG_COMMAND:
                        String json = (String) msg.obj;
                        // For example, commands A and B arrive, then startPlayback runs: the flush
                        // processes A then B, and a later command C goes straight to processJson,
                        // which keeps arrival order.
                        if (!ready) {
                            pendingCommands.add(json);
                        } else {
                            processJson(json);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Safe to call repeatedly: later flushes find an empty backlog, although markStart is invoked
     * again each time.
     */
    public void startPlayback() {
        if (destroyed) {
            return;
        }
        if (!streamStarted) {
            LectureFlagStore.reportDetailLaunch("lesson_stream_start", SystemClock.uptimeMillis() - startUptime);
            streamStarted = true;
        }
        commandDispatcher.markStart();
        handler.sendEmptyMessage(MSG_FLUSH);
    }

    /**
     * Any thread may call this; Handler message order keeps commands in the order they were
     * enqueued.
     */
    public void enqueueJson(String json) {
        if (destroyed) {
            return;
        }
        if (!socketStarted) {
            LectureFlagStore.reportDetailLaunch("lesson_socket_start", SystemClock.uptimeMillis() - startUptime);
            socketStarted = true;
        }
        Message msg = Message.obtain();
        msg.what = MSG_COMMAND;
        msg.obj = json;
        handler.sendMessage(msg);
    }


    /**
     * Normally runs on the handler thread; an empty string is ignored before any metric is
     * reported.
     */
    protected void processJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Reported on the first non-empty command, even if that command is rejected below.
        if (!playStarted) {
            LectureFlagStore.reportDetailLaunch("lesson_play", SystemClock.uptimeMillis() - startUptime);
            playStarted = true;
        }
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(json);
            if (jsonObj != null) {
                // optString returns "" for a missing key, and Long.parseLong("") throws, so a
                // command without both ids lands in the catch and is dropped; a numeric 123
                // becomes "123" and parses.
                long lessonId = Long.parseLong(jsonObj.optString("lesson_id"));
                long teacherId = Long.parseLong(jsonObj.optString("teacher_id"));
                // A command for a different lesson or teacher is logged and discarded without
                // reaching the dispatcher.
                if (this.lessonId != lessonId || this.teacherId != teacherId) {
                    KeyLogUtil.logWithTag(TAG, "HaveClassModel_parseJson = " +
                            "parseJson lessonId or teacherId not right " + this.lessonId + "==" + lessonId + "," +
                            "teacherId " + this.teacherId + "==" + teacherId, 2);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            KeyLogUtil.logWithTag(TAG, "HaveClassModel_parseJson_Exception = " + e.toString(), 4);
            return;
        }

        // The same text is parsed a second time, now into typed objects with the custom
        // CommandInfo adapter; each accepted command replaces the previous courseInstruction.
        courseInstruction = gson.fromJson(json, CourseInstruction.class);
        if (courseInstruction != null && listener != null) {
            listener.onInstruction();
        }
        if (courseInstruction != null && courseInstruction.getInstructionList() != null) {
            // Nothing is dispatched when the instruction list is absent, but onInstruction has already
            // fired.
            commandDispatcher.handleCourse(courseInstruction, this, jsonObj);
        }
    }

    /**
     * Three independent steps: submit the dispatcher's record, finish the class, and notify the
     * listener. onComplete fires immediately and does not wait for either network result.
     */
    public void reportLessonResult() {
        if (commandDispatcher != null) {
            // A failed submission is reported as lesson error code 13; success needs no action.
            PlaybackProvider.getInstance().submitPlayback(classId, commandDispatcher.toJson(), new ProviderCallback<BaseResponse>() {
                @Override
                public void onError(Throwable error) {
                    LectureFlagStore.reportLessonErrorCode(lessonId, classId, 13);
                }

                @Override
                public void onSuccess(BaseResponse r) {

                }
            });
        }
        LectureProvider2.getInstance().finishClass(lessonId, classId,
                new ResultCallback<BaseResponse>() {
                    @Override
                    public void onError(Throwable error, BaseResponse r) {
                        // When a response is present, its errNo and message override the
                        // throwable's message; without one, errNo stays -1.
                        String errMsg = "";
                        if (error != null) {
                            errMsg = error.getMessage();
                        }
                        int errNo = -1;
                        if (r != null) {
                            errNo = r.errNo;
                            errMsg = r.message;
                        }
                        ClassMonitor.reportClassFinish(false, errNo, errMsg);
                    }

                    @Override
                    public void onSuccess(BaseResponse r) {
                        ClassMonitor.reportClassFinish(true, 0, "success");
                    }
                });

        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * 预加载资源：第一组交给 PreloadManager，第二组交给 imagePrefetcher
     */
    public void prefetchResources(List<String> videoKeys, List<String> pptUrls) {
        //处理第一组资源
        if (videoKeys != null && videoKeys.size() > 0) {
            // Each video key is handed to the shared PreloadManager; empty or null lists are
            // skipped.
            for (String url : videoKeys) {
                PreloadManager.getInstance().prefetch(url);
            }
        }

        //处理第二组资源，按需创建 imagePrefetcher
        if (pptUrls != null && pptUrls.size() > 0) {
            // Created on the first non-empty PPT list and reused by later calls.
            if (this.imagePrefetcher == null) {
                this.imagePrefetcher = new ImagePrefetcher();
            }
            for (String url : pptUrls) {
                // Each URL is pushed into the prefetcher through its onResult callback.
                this.imagePrefetcher.onResult(url);
            }
        }
    }

    /**
     * This and the other forward methods are thin relays for the dispatcher; with no listener the
     * event is silently lost.
     */
    public void forwardPlayVideo(String videoKey, boolean loop, String playType, VideoSource.VideoSourceType callback) {
        if (listener != null) {
            listener.onPlayVideo(videoKey, loop, playType, callback);
        }
    }

    public void forwardSubtitle(String content, String style, String playType) {
        if (listener != null) {
            listener.onSubtitle(content, style, playType);
        }
    }

    public void forwardShowExercise(String questionId, String url) {
        if (listener != null) {
            listener.onShowExercise(questionId, url);
        }
    }

    public void forwardPrepareExercise(String questionId, String url) {
        if (listener != null) {
            listener.onPrepareExercise(questionId, url);
        }
    }

    public void forwardCloseSubtitle(String closeId) {
        if (listener != null) {
            listener.onCloseSubtitle(closeId);
        }
    }

    public void forwardRecordAudio(String videoId, String videoKey, int countdown) {
        if (listener != null) {
            listener.onRecordAudio(videoId, videoKey, countdown);
        }
    }


    public void forwardEffect(String effectKey) {
        if (listener != null) {
            listener.onEffect(effectKey);
        }
    }

    public void forwardCloseRecordAudio() {
        if (listener != null) {
            listener.onCloseRecordAudio();
        }
    }

    public void forwardCloseEffect() {
        if (listener != null) {
            listener.onCloseEffect();
        }
    }

    public void forwardCloseExercise() {
        if (listener != null) {
            listener.onCloseExercise();
        }
    }

    /**
     * Passes the timing result code and time for a command straight through unchanged.
     */
    public void forwardCommandTimed(long instructionId, String commandName, int code, long time) {
        if (listener != null) {
            listener.onCommandTimed(instructionId, commandName, code, time);
        }
    }

    /**
     * Styles other than the two named here are ignored. As with any Java string switch, a null
     * style throws NullPointerException.
     */
    public void handleFeedback(String style, String vid, int starCount, int gemCount, int duration, int feedbackType) {
        // The audio branch does its work on the handler thread, while the video branch calls the
        // listener synchronously on the caller's thread with a null engine.
        switch (style) {
            case "audio_feedback":
                // Posted behind any queued commands, so the feedback starts only after earlier
                // commands are processed; once the thread has quit, the task never runs.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (null != ttVideoEngine) {
                                // The previous engine is released first, so at most one feedback
                                // engine is alive at a time.
                                ttVideoEngine.release();
                                ttVideoEngine = null;
                            }
                            // If construction throws, the field stays null, and the listener then
                            // receives a null engine.
                            ttVideoEngine = new TTVideoEngine(AppContext.getInstance(), 0);
                            ttVideoEngine.configResolution(Resolution.SuperHigh);
                            VideoDataSource localModel = new VideoDataSource(vid);
                            ttVideoEngine.setDataSource(localModel);
                            ttVideoEngine.setVideoID(vid);

                            ttVideoEngine.play();
                        } catch (Exception e) {
                            Logger.e(TAG, "bear feedback audio error.." + e.getMessage());
                        }
                        // Called on the handler thread once the posted task has built the engine.
                        if (listener != null) {
                            listener.onFeedbackVideo(style, vid, starCount, gemCount, duration, feedbackType, ttVideoEngine);
                        }
                    }
                });
                break;
            case "video_feedback":
                if (listener != null) {
                    listener.onFeedbackVideo(style, vid, starCount, gemCount, duration, feedbackType, null);
                }
                break;
        }
    }

    public void forwardTips(String tipType, String tip) {
        if (listener != null) {
            listener.onTips(tipType, tip);
        }
    }

    public void forwardPpt(Uri pptUri) {
        // Every PPT switch is logged at error level before it is forwarded.
        Logger.e("Command", "playPPT " + pptUri.toString());
        if (listener != null) {
            listener.onPpt(pptUri);
        }
    }

    /**
     * Null until the first command passes validation; afterwards it holds the most recently
     * accepted command.
     */
    public CourseInstruction getCourseInstruction() {
        return courseInstruction;
    }

    /**
     * Logs the instruction id and name, then notifies the listener if one is set.
     */
    public void onCommandExecute(final long instructionId, final String instruction) {
        Logger.log(TAG, "Commands Execute , instructionId : " + instructionId + " name: " + instruction);
        if (listener != null) {
            listener.onCommand(instructionId, instruction);
        }
    }

    /**
     * 指令超时触发
     *
     * @param showTimeOutNotReceiveCmd 为 false 时向服务端上报超时
     * @param timeoutTime
     */
    public void onTimeout(boolean showTimeOutNotReceiveCmd, long timeoutTime) {
        Logger.e(TAG, "showTimeOutNotReceiveCmd="+timeoutTime+"lessonId="+classId);

        // The server is told only when the flag is false; the local error code 16 is reported
        // either way, and the listener's onStart then fires.
        if(!showTimeOutNotReceiveCmd) {
            LectureProvider2.getInstance().reportException(classId, timeoutTime, "timeout not receive command");
        }
        LectureFlagStore.reportLessonError(lessonId, classId, 16, "timeout not receive command");
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Only pause is tied to a lifecycle event; resume() has no annotation, so the owner must call
     * it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        Logger.e(TAG, "onPause");
        if (commandDispatcher != null) {
            commandDispatcher.pause();
        }
    }

    /**
     * Must be paired with a prior pause by the owner; it is not triggered by ON_RESUME.
     */
    public void resume() {
        Logger.e(TAG, "onResume");
        if (commandDispatcher != null) {
            commandDispatcher.resume();
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Logger.e(TAG, "onDestroy");
        // Set first, so startPlayback and enqueueJson return early from here on.
        destroyed = true;
        if (commandDispatcher != null) {
            commandDispatcher.release();
        }
        if (handlerThread != null) {
            // quit discards pending messages, so backlogged commands and unrun feedback tasks are
            // dropped.
            handlerThread.quit();
        }

        try {
            // Errors from the engine's release are only printed, so the rest of teardown has
            // already run.
            if (null != ttVideoEngine) {
                ttVideoEngine.release();
                ttVideoEngine = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires at least one accepted command, since getCourseInstruction returns null before then.
     */
    public String getPptUrl(String url) {
        return getCourseInstruction().getPptUrl(url);
    }
}
