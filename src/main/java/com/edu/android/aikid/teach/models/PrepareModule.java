/*
 * Runs one practice round over a session's question list. It plays each question's model audio
 * through a video engine, records the child's reply, cuts the recording into segments of about one
 * second that are uploaded for scoring, and then replays the take and moves to the next question.
 * Each step sets the shared state field and reports it, along with scores, errors and question
 * changes, to a single PrepareCallback. setCallback and a successful loadQuestions must come
 * first, or playQuestion and startRecordingCountdown do nothing. Timers built from delayed empty
 * Observables handle the record timeout, the wait for a final score and the pause before the next
 * question. The ON_STOP lifecycle event releases the engine and the preloader.
 */
package com.edu.android.aikid.teach.models;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.edu.android.aikid.teach.LectureInfo2;
import com.edu.android.aikid.teach.entity.PrepareAudioScore;
import com.edu.android.aikid.teach.entity.PrepareListResponse;
import com.edu.android.aikid.teach.provider.ProgressProvider;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.audio.AudioRecorder;
import com.edu.android.common.audio.WavFileWriter;
import com.edu.android.common.provider.ProviderCallback;
import com.edu.android.common.widget.ApiUrlBuilder;
import com.edu.android.common.widget.VideoDataSource;
import com.ss.ttm.player.MediaPlayer;
import com.ss.ttpreloader.listener.TTAVPreloaderListener;
import com.ss.ttpreloader.model.TTAVPreloaderConfig;
import com.ss.ttpreloader.model.TTAVPreloaderDataSource;
import com.ss.ttpreloader.preloader.TTAVPreloader;
import com.ss.ttvideoengine.MediaPlayerWrapper;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.VideoEngineListener;
import com.ss.ttvideoengine.preloader.TTAVPreloaderItem;
import com.ss.ttvideoengine.utils.TTVideoEngineLog;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 准备环节的逻辑
 * data，题目数据
 * player，播放示范音频
 * recorder，录音并分段上传评分
 */
public class PrepareModule implements LifecycleObserver {
    private static final String TAG = "PrepareModule";
    // The states the module moves through (state below), as the practice screen reads them.
    public static final int IDLE_STATE = 0;
    public static final int TEACHER_READ_STATE = 1;
    public static final int TEACHER_READ_FINISH_STATE = 2;
    public static final int START_RECORD_STATE = 3;
    public static final int STOP_RECORD_STATE = 4;
    public static final int RECORD_TIME_OUT_STATE = 6;
    public static final int REPLAY_RECORD_STATE = 7;
    public static final int REPLAY_RECORD_FINISHED = 8;
    //录音相关
    private AudioRecorder recorder;
    /**
     * Sequence number sent with each uploaded segment; it is reset to 0 when a new recording opens
     * its buffer and post-incremented per upload.
     */
    private int segmentIndex = 0;
    /**
     * Holds a WAV header followed by the PCM bytes of the segment being collected; it is null
     * between recordings, which is how onAudioData spots the start of a new take.
     */
    private ByteArrayOutputStream pcmBuffer;
    /**
     * Set once an upload response has needWait equal to 0; after that, further audio of this take
     * is dropped and later responses are ignored.
     */
    private boolean scoreAccepted = false;
    /**
     * Set when the 4-second wait after the final segment ends without an accepted score, so late
     * responses are ignored; each non-final segment upload clears it.
     */
    private boolean timedOut = false;

    /**
     * Sent with the list request and every upload; setSessionId must run before loadQuestions.
     */
    private long sessionId;
    /**
     * Record countdown started by startRecordingCountdown; cancelled by stopPlayback or by an
     * accepted score.
     */
    private Disposable timerDisposable;
    /**
     * Wait for a score after the final segment; only an accepted score cancels it, stopPlayback
     * does not.
     */
    private Disposable waitDisposable;
    /**
     * One-second delay before advanceToNext, scheduled after a replay finishes.
     */
    private Disposable nextDisposable;
    /**
     * Volatile because it is read and written from several callbacks: the engine listener, the
     * media player listeners, timers and the audio path.
     */
    private volatile int state = IDLE_STATE;
    /**
     * Null until loadQuestions succeeds.
     */
    private PrepareListResponse.Data data;
    /**
     * Created lazily by playRecording to replay the local take, then reused through reset.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Question being played or recorded; canPlay and the upload code index the list with it.
     */
    private int currentIndex;
    private com.edu.android.aikid.teach.models.PrepareModule.PrepareCallback callback;
    /**
     * Recreated on every playQuestion, released by onStop.
     */
    private TTVideoEngine videoEngine;
    boolean stopped;// 生命周期 ON_STOP 之后为 true，ON_START 时恢复
    /**
     * Created by the first successful prefetch; preloadHandle names the task whose cached file the
     * current engine holds a reference on.
     */
    private TTAVPreloader preloader;
    private long preloadHandle;

    /**
     * The recorder is built once here and kept for the module's whole life.
     */
    public PrepareModule() {
        setupRecorder();
    }

    /**
     * Only onPrepared, onError and onCompletion act; the other engine events are ignored.
     */
    final private VideoEngineListener engineListener = new VideoEngineListener() {

        @Override
        public void onPrepare(TTVideoEngine engine) {
        }

        @Override
        public void onPrepared(TTVideoEngine engine) {
            if (callback != null) {
                com.edu.android.aikid.teach.models.PrepareModule.this.callback.onDurationReady(engine.getDuration());
            }
        }

        @Override
        public void onError(com.ss.ttvideoengine.utils.Error error) {
            if (callback != null) {
                callback.onError(error.toString());
            }
        }

        @Override
        public void onCompletion(TTVideoEngine engine) {
            // Completion moves the state on only if it is still TEACHER_READ_STATE, so a
            // completion arriving after recording or a pause has begun does not overwrite that
            // state.
            if (state == TEACHER_READ_STATE) {
                state = TEACHER_READ_FINISH_STATE;
                if (callback != null) {
                    callback.onStateChanged(state);
                }
            }
        }

        @Override
        public void onBufferingUpdate(TTVideoEngine engine, int percent) {

        }

        @Override
        public void onPlaybackStateChanged(TTVideoEngine engine, int state) {

        }

        @Override
        public void onVideoSizeChanged(TTVideoEngine engine, int width, int height) {

        }

        @Override
        public void onRenderStart(TTVideoEngine engine) {

        }

        @Override
        public void onLoadStateChanged(TTVideoEngine engine, int state) {

        }

        @Override
        public void onStreamChanged(TTVideoEngine engine, int type) {

        }

        @Override
        public void onVideoStatusException(int status) {

        }

    };

    /**
     * Forwards recorder chunks as non-final audio; the end of recording sends whatever is left as
     * the final segment.
     */
    AudioRecorder.AudioDataListener audioDataListener = new AudioRecorder.AudioDataListener() {
        @Override
        public void onAudioData(byte[] data) {
            com.edu.android.aikid.teach.models.PrepareModule.this.onAudioData(data, false);
        }

        @Override
        public void onRecordingFinished() {
            // 上传最后一段
            flushRecording();
        }
    };

    //录音相关>>>>>>>>>>>>>>>>>>
    private void setupRecorder() {
        // Global engine settings are applied here because this method runs once, from the
        // constructor.
        TTVideoEngineLog.turnOn(1, 1);
        TTVideoEngine.setHTTPDNSFirst(false);

        // Besides the segments, the recorder saves the whole take to a file, whose Uri is stored
        // on the current question for hasRecording and playRecording. A save made when
        // currentIndex is past the list end is dropped, and exceptions such as a null data are
        // only printed.
        recorder = new AudioRecorder(new WavFileWriter( new WavFileWriter.FileSavedListener() {
            @Override
            public void onSaved(File file) {
                try {
                    if (currentIndex >= data.getQuestionList().size())
                        return;
                    PrepareListResponse.Question question = data.getQuestionList().get(currentIndex);
                    question.setLocalRecordUri(Uri.fromFile(file));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }));
        recorder.setListener(audioDataListener);
    }

    public void setCallback(com.edu.android.aikid.teach.models.PrepareModule.PrepareCallback callback) {
        this.callback = callback;
    }

    /**
     * Cancels pending timers and replay, announces TEACHER_READ_STATE, and plays the question's
     * audio through a fresh engine. When the preloader yields an item for the URL, the engine
     * plays from that cached item and a file reference is retained; otherwise the URL is used as
     * the video ID.
     */
    public void playQuestion(int index) {
        if (!canPlay()) {
            return;
        }

        stopPlayback();

        state = TEACHER_READ_STATE;
        callback.onStateChanged(state);
        currentIndex = index;
        TTAVPreloaderItem item = null;
        String url = data.getQuestionList().get(index).getAudioUrl();
        if (preloader != null) {
            // Gives up the reference taken for the previous question before looking up the handle
            // for this URL at the same resolution prefetch used.
            preloader.releaseFileCite(preloadHandle);
            preloadHandle = preloader.getTaskHandle(url, Resolution.SuperHigh.getIndex());
            item = preloader.getPreloaderItem(preloadHandle);
        }
        // Releasing the old engine first keeps only one engine playing.
        if (videoEngine != null) {
            videoEngine.release();
            videoEngine = null;
        }
        videoEngine = new TTVideoEngine(AppContext.getInstance(), 0);
        videoEngine.configResolution(Resolution.SuperHigh);
        videoEngine.setListener(engineListener);

        videoEngine.setDataSource(new VideoDataSource(url));
        if (item != null) {
            videoEngine.setPreloaderItem(item);
            preloader.retainFileCite(preloadHandle);
        } else {
            videoEngine.setVideoID(url);
        }
        videoEngine.play();
    }

    /**
     * Checks the index already held in currentIndex, not an index passed by the caller.
     */
    private boolean canPlay() {
        return data != null && currentIndex < data.getQuestionList().size() &&
                callback != null && !stopped;
    }

    /**
     * Stops replay and cancels the next-question and countdown timers; the video engine and the
     * final-score wait are left running.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if (nextDisposable != null) {
            Logger.d("PART_UPLOAD", "cancel prepare goto next");

            nextDisposable.dispose();
            nextDisposable = null;
        }
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    /**
     * Starts recording at 16000 Hz and a countdown that sets RECORD_TIME_OUT_STATE when it fires.
     * The wait depends on the question text: under 15 characters it is 4 s, otherwise 4 + (length
     * - 15) * 0.1, truncated. For example, 40 characters give 4 + 2.5 = 6.5, so 6 s.
     */
    public void startRecordingCountdown() {
        if (!canPlay()) {
            return;
        }

        stopPlayback();
        state = START_RECORD_STATE;
        callback.onStateChanged(state);

        // The state is already START_RECORD_STATE when audio arrives, which is what lets
        // onAudioData open the first segment buffer.
        recorder.startRecording(16000);

        String text = data.getQuestionList().get(currentIndex).getDesc();
        int waitSeconds;
        int length = text.length();
        if (length < 15) {
            waitSeconds = 4;
        } else {
            waitSeconds = (int)(4 + (length - 15) * 0.1);
        }
        // The empty Observable completes after the delay on the main thread, so doOnComplete runs
        // there; disposing timerDisposable cancels the timeout.
        timerDisposable = Observable.empty().delay(waitSeconds, TimeUnit.SECONDS).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (callback == null) {
                            return;
                        }

                        state = RECORD_TIME_OUT_STATE;
                        callback.onStateChanged(state);
                    }
                }).subscribe();
    }

    /**
     * Any pending advance is cancelled first, so only one advanceToNext fires for repeated calls.
     */
    public void scheduleNextQuestion() {
        if (nextDisposable != null) {
            nextDisposable.dispose();
            nextDisposable = null;
        }
        Logger.d("PART_UPLOAD", "prepare goto next");
        nextDisposable = Observable.empty().delay(1L, TimeUnit.SECONDS).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        advanceToNext();
                    }
                }).subscribe();
    }

    /**
     * Announces STOP_RECORD_STATE and passes reason unchanged to the recorder. Only reason 1
     * uploads the buffered audio as the final segment here. Once the buffer is null, audio still
     * delivered does not start a new take, because the state is no longer START_RECORD_STATE.
     */
    public void stopRecording(final int reason) {
        if (callback == null) {
            return;
        }
        stopPlayback();
        state = STOP_RECORD_STATE;
        callback.onStateChanged(state);

        if (reason == 1) {
            flushRecording();
        }
        // recorder.stopRecording runs on a new thread rather than the caller's.
        Completable.create(new CompletableOnSubscribe() {
            @Override
            public void subscribe(CompletableEmitter emitter) throws Exception {
                recorder.stopRecording(reason);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread()).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                Logger.d("PART_UPLOAD", "record audio stop success!");
            }
        });
    }

    public boolean hasRecording() {
        return data != null && data.getQuestionList() != null && currentIndex < data.getQuestionList().size() &&
                data.getQuestionList().get(currentIndex).getLocalRecordUri() != null;
    }

    /**
     * Replays the current question's local recording. Playback starts in onPrepared only if the
     * state is still REPLAY_RECORD_STATE, so a stop or pause during preparation prevents it.
     * Completion announces REPLAY_RECORD_FINISHED and schedules the next question one second
     * later.
     */
    public void playRecording() {
        if (currentIndex >= data.getQuestionList().size() ||
                callback == null || stopped) {
            return;
        }

        stopPlayback();
        state = REPLAY_RECORD_STATE;
        callback.onStateChanged(state);

        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayerWrapper.create( AppContext.getInstance(), 1);
        } else {
            mediaPlayer.reset();
        }

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                return false;
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                if (state == REPLAY_RECORD_STATE) {
                    mediaPlayer.start();
                }
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                if (callback == null) {
                    return ;
                }
                state = REPLAY_RECORD_FINISHED;
                callback.onStateChanged(state);
                scheduleNextQuestion();
            }
        });

        // A failure to set the source is only printed; the state stays REPLAY_RECORD_STATE and no
        // next question is scheduled.
        try {
            mediaPlayer.setDataSource(AppContext.getInstance(), data.getQuestionList().get(currentIndex).getLocalRecordUri());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends replay at once and reports REPLAY_RECORD_FINISHED without scheduling the next question.
     */
    public void finishPlayback() {
        stopPlayback();
        state = REPLAY_RECORD_FINISHED;
        if (callback != null) {
            callback.onStateChanged(state);
        }
    }

    /**
     * The callback gets the incremented index even when it equals the list size; only afterwards
     * is it clamped to the last index. With 5 questions at index 4, the callback receives 5 and
     * currentIndex returns to 4.
     */
    public void advanceToNext() {
        currentIndex++;
        if (callback != null) {
            callback.onQuestionChanged(currentIndex);
        }
        if (currentIndex >= data.getQuestionList().size()) {
            currentIndex = data.getQuestionList().size() - 1;
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Does nothing when no data is loaded or the index is at or past the list end.
     */
    public void prefetch(int index) {
        if (data == null) {
            Logger.d(TAG, "prefetch mData is null");
            return ;
        }

        if (index >= data.getQuestionList().size()) {
            Logger.d(TAG, "prefetch index is bigger than " + data.getQuestionList().size() + ", index =" + index);
            return;
        }

        prefetchQuestion(data.getQuestionList().get(index));
    }

    /**
     * Creates the preloader lazily, caching in an external "prefetch" folder. If that folder is
     * unavailable, or creation throws, the preloader stays null and the next call tries again.
     * Tasks use SuperHigh resolution, matching the handle lookup in playQuestion.
     */
    private void prefetchQuestion(PrepareListResponse.Question question) {
        if (question == null) {
            return;
        }

        if (TextUtils.isEmpty(question.getAudioUrl())) {
            return;
        }

        if (preloader == null) {
            TTAVPreloaderConfig config = new TTAVPreloaderConfig();
            File folder = AppContext.getInstance().getExternalFilesDir("prefetch");
            if (folder == null) {
                Logger.e(TAG, "get prefetch folder failed");
                return;
            }
            if (!folder.exists()) {
                folder.mkdir();
            }

            config.mCachePath = folder.getPath();
            Logger.d(TAG, "prefetch cache folder is " + config.mCachePath);

            try {
                preloader = new TTAVPreloader(config);
                preloader.setDataSource(new TTAVPreloaderDataSource() {
                    @Override
                    public String apiForFetcher(String vid) {
                        // The preloader resolves each ID to a fetch URL through ApiUrlBuilder.
                        return ApiUrlBuilder.build(vid);
                    }
                });
                preloader.setPreloaderListener(new TTAVPreloaderListener() {
                    @Override
                    public void onFinishTask(int result, long handle) {}

                    @Override
                    public void onLogInfo(int level, int tag, String msg) {}
                });
                preloader.start();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.e(TAG, "prefetch exception " + e.toString());
            }
        }
        if (preloader != null) {
            preloader.addTask(question.getAudioUrl(), Resolution.SuperHigh.getIndex(), 0, null, null);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // The engine and preloader released by onStop are recreated on demand by playQuestion and
        // prefetch.
        stopped = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // With stopped set, canPlay fails and onAudioData ignores incoming audio until onStart.
        stopped = true;
        stopPlayback();

        if (videoEngine != null) {
            videoEngine.stop();
            videoEngine.release();
            videoEngine = null;
        }

        if (preloader != null) {
            preloader.close();
            preloader = null;
        }

        if (recorder != null) {
            // The recorder is stopped directly, so no state change is reported and nothing is
            // flushed here.
            recorder.stopRecording(5);
        }
    }

    /**
     * On success the whole list is replaced, along with any recording Uris and star counts stored
     * on the old question objects.
     */
    public void loadQuestions() {
        ProgressProvider.getInstance().getPrepareList(sessionId, new ProviderCallback<PrepareListResponse>() {
            @Override
            public void onSuccess(PrepareListResponse response) {
                data = response.data;
                notifyDataLoaded();
            }

            @Override
            public void onError(Throwable error) {
                // Only API errors update the lecture state; every failure is reported to the
                // callback.
                if (error instanceof ProgressProvider.PrepareException) {
                    LectureInfo2.markLecture(sessionId, 0);
                }
                if (callback != null) {
                    callback.onError(error.toString());
                }
            }
        });
    }

    public PrepareListResponse.Data getData() {
        return data;
    }

    private void notifyDataLoaded() {
        if (callback != null) {
            callback.onDataLoaded();
        }
    }

    /**
     * Moves to the given index without checking it against the list, then pauses.
     */
    public void pauseAtQuestion(int index) {
        currentIndex = index;
        pause();
    }

    /**
     * Cancels timers and replay, reports IDLE_STATE and pauses the engine without releasing it.
     * The recorder is not touched.
     */
    public void pause() {
        if (callback == null) {
            return;
        }
        stopPlayback();
        state = IDLE_STATE;
        callback.onStateChanged(state);

        if (videoEngine != null) {
            videoEngine.pause();
        }
    }
    /**
     * Writes the bytes to a file in an external cache "prepare" folder, named by System.nanoTime
     * so segments of one take do not collide. Write errors are only printed, and the file is
     * returned anyway.
     */
    private File writeWavFile(byte[] wav) {
        File dir;
        dir = AppContext.getInstance().getExternalCacheDir();
        File dirFile = new File(dir, "prepare");
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        dir = dirFile;
        String path = dir + File.separator + "prepare_record_" + System.nanoTime() + ".wav";
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(wav, 0, wav.length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Collects recorder audio into segments of at most 32000 bytes and uploads each one with its
     * quiz ID, text, index and time. When adding a chunk would exceed the limit, the buffered
     * segment is sent first. For example, a buffer holding 31000 bytes plus a 2048-byte chunk
     * makes 33048, so the 31000 bytes go out and the chunk begins the next segment. forceStop,
     * used by flushRecording with an empty chunk, sends the buffer as the final segment.
     */
    public void onAudioData(byte[] data, boolean forceStop) {
        if (data == null) {
            return;
        }
        if (!stopped && callback != null) {
            try {
                // A null buffer marks the start of a new recording. flushRecording sets it back to
                // null, so each recording starts at segment 0 with scoreAccepted cleared. Audio that
                // the recorder still delivers after a stop (its last read) starts none.
                if (pcmBuffer == null) {
                    if (state != START_RECORD_STATE) {
                        return;
                    }
                    segmentIndex = 0;
                    pcmBuffer = new ByteArrayOutputStream(32000);// 16000 采样率 * 2 字节，约 1 秒上传一段
                    WavFileWriter.writeWavHeader(pcmBuffer,16, 16000, 2);
                    scoreAccepted = false;
                }
                // Once a score is accepted, the rest of the take is discarded.
                if (scoreAccepted) {
                    return;
                }
                if (pcmBuffer.size() + data.length > 32000 || forceStop) {
                    PrepareListResponse.Question question = this.data.getQuestionList().get(currentIndex);
                    String desc = question.getDesc();
                    long quizId = question.getQuizId();
                    long nowTime = SystemClock.uptimeMillis();
                    // Each segment gets its own temp file, removed when its upload completes.
                    final File file = writeWavFile(pcmBuffer.toByteArray());
                    WavFileWriter.patchWavHeader(file);
                    com.bytedance.retrofit2.c.e part = new com.bytedance.retrofit2.c.e("wav", file);
                    if (forceStop) {
                        callback.onRecordingStarted();
                        // After the final segment, the callback has 4 s for an accepted score. If
                        // none arrives, timedOut is set, 0 stars are reported and the round
                        // finishes anyway.
                        waitDisposable = Observable.empty().delay(4L, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .doOnComplete(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        if (callback == null) {
                                            return;
                                        }
                                        if (scoreAccepted) {
                                            callback.onFinished();
                                        } else {
                                            timedOut = true;
                                            callback.onStarCountChanged(0);
                                            callback.onFinished();
                                        }
                                    }
                                }).subscribe();
                    } else {
                        timedOut = false;
                    }
                    // The final segment is flagged 1 and the others 0; the post-increment gives
                    // the first segment index 0.
                    ProgressProvider.getInstance().uploadAudio(sessionId, quizId, segmentIndex++, desc, forceStop ? 1 : 0, nowTime, part,
                            new ProviderCallback<PrepareAudioScore>() {
                                @Override
                                public void onSuccess(PrepareAudioScore response) {
                                    // The segment's temp file is deleted on both success and
                                    // error.
                                    file.delete();
                                    if (stopped || timedOut) {
                                        return;
                                    }

                                    Logger.d("PART_UPLOAD", "forceStop: " + forceStop + " feedback: " + response.data.feedback + " gemCount: " + response.data.gemCount +
                                            " needWait: " + response.data.needWait + " isVolumeLow: " + response.data.isVolumeLow +
                                            " score: " + response.data.score + " starCount: " + response.data.starCount);
                                    if (scoreAccepted) {
                                        return;
                                    }
                                    // The first response with needWait 0 wins. It cancels the
                                    // countdown and the final wait, then reports finish, volume
                                    // and stars exactly once per take.
                                    scoreAccepted = response.data.needWait == 0;
                                    if (!scoreAccepted) {
                                        return;
                                    }

                                    if (timerDisposable != null) {
                                        timerDisposable.dispose();
                                        timerDisposable = null;
                                    }
                                    if (waitDisposable != null) {
                                        waitDisposable.dispose();
                                        waitDisposable = null;
                                    }

                                    // An accepted non-final segment ends the take early with
                                    // reason 4. Since that reason is not 1, stopRecording does not
                                    // flush here.
                                    if (!forceStop) {
                                        stopRecording(4);
                                    }
                                    callback.onFinished();
                                    callback.onVolumeLow(response.isVolumeLow());
                                    callback.onStarCountChanged(response.data.starCount);
                                }

                                @Override
                                public void onError(Throwable error) {
                                    file.delete();
                                    error.printStackTrace();
                                }
                            });

                    // After each upload the buffer keeps only a fresh header, ready for the chunk
                    // that caused the cut.
                    pcmBuffer.reset();
                    WavFileWriter.writeWavHeader(pcmBuffer, 16, 16000, 2);
                }
                pcmBuffer.write(data, 0, data.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends any buffered audio as the final segment, then drops the buffer so the next audio in
     * START_RECORD_STATE starts a new take at segment 0. When no buffer is open, it changes
     * nothing.
     */
    public void flushRecording() {
        if (pcmBuffer != null) {
            if (pcmBuffer.size() > 0) {
                onAudioData(new byte[0], true);
            }
            try {
                pcmBuffer.close();
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }
        pcmBuffer = null;
    }
    /**
     * Receives every state change and result; the module holds one callback at a time and skips
     * reports while it is null.
     */
    public interface PrepareCallback {
        void onStateChanged(int state);
        void onDurationReady(long duration);
        void onRecordingStarted();
        void onQuestionChanged(int index);
        void onError(String message);

        void onStarCountChanged(int starCount);
        void onVolumeLow(boolean low);
        void onDataLoaded();


        void onFinished();
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Clears the stored recording Uri and star count of every question, then calls prepareOutput
     * on the recorder.
     */
    public void clearRecordings() {
        if (data == null || data.getQuestionList() == null || data.getQuestionList().size() <= 0) {
            return;
        }
        for (PrepareListResponse.Question question : data.getQuestionList()) {
            question.setLocalRecordUri(null);
            question.setStarCount(0);
        }
        if ( recorder != null ) {
            recorder.prepareOutput();
        }
    }
}
