/*
 * Runs one lesson screen: it resolves the lecture from the launching intent, starts the lecture on
 * the server, and feeds every socket message into a HaveClassModel, whose playback callbacks drive
 * the video view, exercise pages, tips and score popups. Network state decides when the lesson may
 * start: WiFi starts it at once, while cellular waits for the user to confirm in a dialog, and
 * startLessonOnce keeps the start from running twice. Timed popups share one slot guarded by lock
 * and popupShowing, so a score animation, a total reward animation and the final report navigation
 * happen one after another. Exercise pages wait in a queue, and only its head is attached to the
 * layout. Lifecycle callbacks pause and resume the video and model, check permissions, and log
 * enter and finish events.
 */
package com.edu.android.aikid.teach.activity;

import android.Manifest;
import android.animation.Animator;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.common.utility.h;
import com.bytedance.common.utility.j;
import com.bytedance.common.utility.n;
import com.bytedance.common.wschannel.event.ConnectionState;
import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.LectureInfo2;
import com.edu.android.aikid.teach.entity.Jewel;
import com.edu.android.aikid.teach.entity.LectureStartInfo;
import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.ScoreRewardModel;
import com.edu.android.aikid.teach.monitor.ClassMonitor;
import com.edu.android.aikid.teach.provider.JewelProvider;
import com.edu.android.aikid.teach.provider.LectureProvider2;
import com.edu.android.aikid.teach.views.ExerciseView;
import com.edu.android.aikid.teach.views.ExitDialog;
import com.edu.android.aikid.teach.views.RatingView;
import com.edu.android.aikid.teach.views.RepeatAnimatorListener;
import com.edu.android.aikid.teach.views.TipView;
import com.edu.android.aikid.teach.views.TotalScoreView;
import com.edu.android.aikid.teach.views.VideoSource;
import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.ShopService;
import com.edu.android.common.network.LectureFlagStore;
import com.edu.android.common.network2.NetworkStatus;
import com.edu.android.common.permission.PermissionManager;
import com.edu.android.common.keylog.KeyLogUtil;
import com.edu.android.common.prefs.PreferenceStore;
import com.edu.android.common.provider.ProviderCallback;
import com.edu.android.common.provider.ResultCallback;
import com.edu.android.common.socket.SocketManager;
import com.edu.android.common.utils.EventLogger;
import com.edu.android.common.utils.SessionUtils;
import com.edu.android.common.utils.ViewUtils;
import com.edu.android.util.LayoutDirectionUtils;
import com.ss.ttvideoengine.TTVideoEngine;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Must run initView before initData, because initData writes into titleText and hands callbacks to
 * a model that calls videoView, and both views are created in initView.
 */
public class HaveClassFragment extends BaseFragment {

    /**
     * Inflated root; the stay tip, exercise pages and score popups are added here, while the video
     * and the once tip go into contentLayout.
     */
    private ViewGroup rootLayout;
    private TextView customerServiceText;

    // video view
    private VideoSource videoView;

    // model
    private HaveClassModel model;

    // params
    private long lectureId = -1;
    /**
     * -1 means the intent gave no teacher, and initData then looks the teacher up from the
     * lecture.
     */
    private long teacherId = -1;
    /**
     * Last epoch reported by a model command; it is sent with the enter and finish events.
     */
    private long epochId;
    /**
     * Session ids read in onActivityCreated and appended to quiz exercise URLs.
     */
    private String materialId;
    private String gradeId;
    private String unitId;

    // data
    private Object lock = new Object();
    /**
     * Marks the single popup slot as taken; it is read and cleared under lock, and timed commands
     * and completion wait on lock until it is false.
     */
    private volatile boolean popupShowing = false;

    /**
     * Uptime when the activity was created; used to measure first-message latency and the total
     * time on screen.
     */
    private long startTime;

    /**
     * Set in onStop and cleared in the next onResume, so a resume event is logged only after a
     * real stop.
     */
    private boolean paused;
    // video layout
    private boolean videoReady = false;
    /**
     * Set once the stream failure has paused video and model and shown the exit dialog, so that
     * handling never repeats.
     */
    private boolean pausedByVideo = false;

    /**
     * Assigned only after startLecture succeeds; reports sent before that carry null.
     */
    private String classId;
    /**
     * Set just before navigating to the report, so onDestroy logs the finish event with
     * chapter_finished set to yes.
     */
    public boolean chapterFinished;

    /**
     * True until the first socket message, whose delay since startTime is reported once.
     */
    private volatile boolean firstCommand = true;
    /**
     * Run of correct answers passed to each new exercise URL; onJsEvent updates it after each
     * submitted answer.
     */
    private int combo = 0;

    private RelativeLayout contentLayout;
    private RelativeLayout titleBar;
    private TextView titleText;

    /**
     * Refreshed on every onResume from the stored session key; onComplete only fetches the jewel
     * balance when it is true.
     */
    private boolean hasSessionKey;
    /**
     * Ensures the cellular warning is raised at most once, either by the network listener or by
     * the dialog's continue action.
     */
    private boolean trafficWarned = false;
    private TeachTipDialog trafficDialog;
    /**
     * Guard for startLessonOnce, volatile because network callbacks and the model may read it off
     * the UI thread.
     */
    private volatile boolean lessonStarted = false;

    /**
     * Pending auto-hide of the title bar; disposing it stops an older timer from hiding a bar the
     * user just reopened.
     */
    private Disposable hideTipTimer;

    /**
     * Reacts to connectivity changes: a loss is reported, a first switch to a non-WiFi network
     * warns once and may pause with a dialog, and WiFi removes that dialog and starts the lesson
     * if it has not started.
     */
    private NetworkStatus.ConnectionListener networkListener = new NetworkStatus.ConnectionListener() {
        @Override
        public void onConnectionChanged(boolean available, j.a_2 type) {
            if (!available) {
                LectureFlagStore.reportLessonErrorCode(lectureId, classId, 3);
            } else {

                // Only the first non-WiFi connection warns; later ones fall through and, not being
                // WiFi, do nothing.
                if (type != j.a_2.WIFI && !trafficWarned) {
                    // rise a alert once
                    trafficWarned = true;
                    EventLogger.logEvent("cellular_warn");
                    n.a(AppContext.getInstance(), "您正在使用流量观看");
                    // The dialog appears only when none exists yet and the lesson is still
                    // waiting, so a running lesson is not interrupted.
                    if (trafficDialog == null && !lessonStarted) {
                        showCellularWarning();
                    }
                } else if (type == j.a_2.WIFI) {
                    if (trafficDialog != null && trafficDialog.isVisible()) {
                        trafficDialog.dismissAllowingStateLoss();
                    }
                    // Safe to call on every WiFi event, because startLessonOnce returns early once
                    // lessonStarted is set.
                    startLessonOnce();
                }
            }
        }
    };

    /**
     * Forwards each socket message to the model's queue, and reports first-message latency and
     * every message for the lesson.
     */
    private SocketManager.SocketListener messageListener = new SocketManager.SocketListener() {
        @Override
        public void onMessage(String message) {
            h.b("Command", "onReceiveMsg " + message);
            model.enqueueJson(message);
            if (firstCommand) {
                // Cleared before reporting, so later messages skip the latency report; for
                // example, a first message 1800 ms after startTime reports 1800.
                firstCommand = false;
                LectureFlagStore.reportDetailLaunch("lesson_start", SystemClock.uptimeMillis() - startTime);
                KeyLogUtil.logWithTag("Command", "HaveClassFragment_msgObserver_onReceiveMsg_LESSON_START = " + (SystemClock.uptimeMillis() - startTime));
            }
            LectureFlagStore.reportWsChannelMessage(lectureId, classId, message);
        }

        @Override
        public void onConnectionStateChanged(ConnectionState newState) {
            // Each socket connection state maps to its own lesson error code; other states are not
            // reported.
            if (newState == ConnectionState.CONNECT_CLOSED) {
                LectureFlagStore.reportLessonErrorCode(lectureId, classId, 0);
            } else if (newState == ConnectionState.CONNECTED) {
                LectureFlagStore.reportLessonErrorCode(lectureId, classId, 4);
            } else if (newState == ConnectionState.CONNECTING) {
                LectureFlagStore.reportLessonErrorCode(lectureId, classId, 11);
            } else if (newState == ConnectionState.CONNECT_FAILED) {
                LectureFlagStore.reportLessonErrorCode(lectureId, classId, 12);
            }
        }
    };
    private TipView stayView;
    /**
     * Cleared when the user closes the stay tip, after which later stay hints are ignored for the
     * rest of this screen.
     */
    private boolean stayTipEnabled = true;
    private ImageView onceTipView;
    private RatingView rewardView;
    private ScoreRewardModel rewardModel;

    // exercise manager
    private List<ExerciseView> exerciseViews = new ArrayList<>();
    /**
     * True when no exercise page is attached to rootLayout; addExerciseView attaches a page only
     * while it is true, and removeExerciseView sets it back once the queue is empty.
     */
    private boolean exerciseSlotFree = true;
    /**
     * 60-second watchdog started when the model starts or a retry is chosen; cancelWaitTimer
     * disposes it when an instruction arrives.
     */
    private Disposable waitTimeout;
    /**
     * The exercise page last shown; removeExerciseView detaches and releases it, and onDestroy
     * releases it too.
     */
    private ExerciseView currentExercise;
    /**
     * Uptime when the latest exercise page began loading; 0 means its load time was already
     * reported.
     */
    private long exerciseLoadStart;


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the container attaches the returned root itself.
        rootLayout = (ViewGroup) inflater.inflate(R.layout.teach_have_class_layout, container, false);
        return rootLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered here and removed in onDestroy, so connectivity changes are seen for the whole
        // life of the screen.
        NetworkStatus.addListener(networkListener);
        // Later latency and duration figures are measured from this uptime.
        startTime = SystemClock.uptimeMillis();
        KeyLogUtil.logWithTag("Command", "HaveClassFragment_onActivityCreated = " + startTime);

        SessionUtils.SessionInfo sessionInfo = SessionUtils.getCurrentIds();
        materialId = sessionInfo.getCourseId();
        gradeId = sessionInfo.getLevelId();
        unitId = sessionInfo.getUnitId();

        // Logs the entry event; classId, epochId and lectureId hold whatever values they have at
        // this point.
        String enterFrom = hostActivity.getIntent().getStringExtra("lesson_enter_from");
        Map<String, Object> params = new HashMap<>();
        params.put("class_id", classId);
        params.put("epoch_id", epochId);
        params.put("phase", "main");
        params.put("enter_from", enterFrom);
        params.put("lesson_id", lectureId);
        EventLogger.logEvent("enter_main_video", params, true);
    }

    /**
     * View.generateViewId needs API 17, which is what the annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void initView() {
        titleBar = rootLayout.findViewById(R.id.title_bar);
        titleText = rootLayout.findViewById(R.id.title_tv);
        customerServiceText = rootLayout.findViewById(R.id.customer_service_tv);
        contentLayout = rootLayout.findViewById(R.id.content_layout);
        // The title bar starts hidden and is toggled by taps on the video.
        titleBar.setVisibility(View.GONE);

        ImageView backView = rootLayout.findViewById(R.id.back_iv);
        ViewUtils.expandTouchArea(backView);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        customerServiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModuleRouter.getService(ShopService.class).showServiceWindow(getContext());
            }
        });

        // The video view is built in code, not inflated, and its generated id lets the once tip
        // align to its bottom-right corner.
        videoView = new VideoSource(getContext());
        videoView.setId(View.generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // On a screen with a notch the video is also pinned to the left edge of the content area.
        if (LayoutDirectionUtils.hasNotch(contentLayout)) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        contentLayout.addView(videoView, layoutParams);
        // A tap hides a visible title bar and cancels its auto-hide, or shows a hidden one and
        // starts a fresh 3-second auto-hide.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleBar.getVisibility() == View.VISIBLE) {
                    if ((hideTipTimer != null) && !hideTipTimer.isDisposed()) {
                        hideTipTimer.dispose();
                    }
                    titleBar.setVisibility(View.GONE);
                } else {
                    titleBar.setVisibility(View.VISIBLE);
                    showTitleBarTemporarily();
                }
            }
        });
        // Maps player events to lesson error reports, and starts model playback once the live
        // stream begins.
        videoView.setHaveClassListener(new VideoSource.HaveClassListener() {
            @Override
            public void onVideoLoadState(String vid, int state) {
                // Only the stalled and error load states are reported; every other state is
                // ignored.
                if (state == TTVideoEngine.LOAD_STATE_STALLED) {
                    LectureFlagStore.reportLessonError(lectureId, classId, 7, "LOAD_STATE_STALLED vid: "+vid);
                } else if (state == TTVideoEngine.LOAD_STATE_ERROR) {
                    LectureFlagStore.reportLessonError(lectureId, classId, 8, "LOAD_STATE_ERROR vid: "+vid);
                }
            }

            @Override
            public void onPptError(String msg) {
                LectureFlagStore.reportLessonError(lectureId, classId, 9, msg);
            }

            @Override
            public void onVideoError(String msg) {
                LectureFlagStore.reportLessonError(lectureId, classId, 10, msg);
            }

            @Override
            public void onLiveFailed(int code) {
                LectureFlagStore.reportLessonErrorCode(lectureId, classId, 1);
                // The first failure while in the foreground pauses both the video and the model and
                // offers the exit dialog. pausedByVideo keeps this from happening twice.
                if (!pausedByVideo && !paused) {
                    pausedByVideo = true;
                    videoView.onPause();
                    model.onPause();
                    showStreamExitDialog();
                }
                // Marks the stream as failed even when the screen is stopped, so the next onResume
                // pauses and shows the exit dialog instead of resuming.
                videoReady = true;
            }

            @Override
            public void onLiveReconnected() {
                LectureFlagStore.reportLessonErrorCode(lectureId, classId, 5);
            }

            @Override
            public void onLiveStarted() {
                // Model playback starts only after the live stream is running, so commands are not
                // acted on before there is video.
                model.startPlayback();
            }
        });
        // Kept hidden until startLesson runs, so a cellular warning shows over an empty screen.
        videoView.setVisibility(View.GONE);
    }

    /**
     * Replaces any running auto-hide with a new 3-second one, so repeated taps push the hide back
     * instead of stacking timers.
     */
    private void showTitleBarTemporarily() {
        if ((hideTipTimer != null) && !hideTipTimer.isDisposed()) {
            hideTipTimer.dispose();
        }
        // An empty Observable delayed 3000 ms completes on the main thread, and the completion
        // action hides the bar.
        hideTipTimer = Observable.empty().delay(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                titleBar.setVisibility(View.GONE);
            }
        }).subscribe();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Registered before the model exists, so onMessage relies on initData finishing before the
        // first message arrives.
        SocketManager.getInstance().addListener(messageListener);

        // Lecture id comes from the long extra lecture_id, or else from the string extra
        // lesson_id; for example, lesson_id "1024" gives 1024, and "abc" fails to parse and leaves
        // -1.
        lectureId = hostActivity.getIntent().getLongExtra("lecture_id", -1);

        if (lectureId == -1) {
            String lid = hostActivity.getIntent().getStringExtra("lesson_id");
            if (!TextUtils.isEmpty(lid)) {
                try {
                    lectureId = Long.valueOf(lid);
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // With no usable id the host activity is asked to finish.
        if (lectureId == -1) {
            hostActivity.finish();
        }

        ClassMonitor.setLessonId(lectureId + "");

        teacherId = hostActivity.getIntent().getLongExtra("teacher_id", -1);
        // If the intent has no teacher id, it is looked up for the lecture.
        if (teacherId == -1) {
            teacherId = LectureInfo2.getTeacherId(lectureId);
        }

        String title = hostActivity.getIntent().getStringExtra("lecture_title");
        // Falls back to the stored lecture title; the title bar text is left unchanged when both
        // sources are empty.
        if (TextUtils.isEmpty(title)) {
            title = LectureInfo2.getLectureTitle(lectureId);
        }
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        // Registered as a lifecycle observer so the model follows the fragment's lifecycle; its
        // listener turns playback commands into UI work, mostly posted to the UI thread.
        model = new HaveClassModel(lectureId, teacherId);
        getLifecycle().addObserver(model);
        model.setListener(new HaveClassModel.PlaybackListener() {
            @Override
            public void onShowExercise(String questionId, String url) {
                // Skipped when the fragment has no host activity.
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showExercise();
                        }
                    });
                }
            }

            // Preparing builds and loads the page hidden ahead of time; onShowExercise later
            // reveals the head of the queue.
            @Override
            public void onPrepareExercise(String questionId, String url) {
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addExerciseView(questionId, url);
                        }
                    });
                }
            }

            @Override
            public void onCloseExercise() {
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            removeExerciseView();
                        }
                    });
                }
            }

            @Override
            public void onTips(String tipType, String tip) {
                // showHint posts its own UI work, so this call needs no thread switch.
                showHint(tipType, tip);
            }

            @Override
            public void onInstruction() {
                // The awaited instruction arrived, so the pending timeout is
                // cancelled on the UI thread.
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelWaitTimer();
                    }
                });
            }

            @Override
            public void onPpt(final Uri pptUri) {
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoView.updatePptUri(pptUri);
                        }
                    });
                }
            }

            // Blocks the calling thread until the video view finishes animating, then marks it
            // busy before posting, so a second call waits behind this one.
            @Override
            public void onPlayVideo(final String videoKey, final boolean loop, final String playType, final VideoSource.VideoSourceType callback) {
                h.b("Command", "playVideo..." + videoKey + "," + loop + "," + playType);
                // wait until the player can take the next video
                while (videoView.isAnimating()) {
                    h.b("Command", "playVideo waiting");
                }
                videoView.markAnimating();
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        videoView.playVideo(videoKey, loop, playType, callback);
                    }
                });
            }

            // A reward command plays the diamond effect with a countdown at once; any other type
            // hides the stay tip and waits for the popup slot first, and every type reports a
            // lesson result with the command id.
            @Override
            public void onCommandTimed(final long id, final String type, final int value, long duration) {
                if ("reward".equalsIgnoreCase(type)) {
                    videoView.post(new Runnable() {
                        @Override
                        public void run() {
                            getRewardModel().playDiamond();
                            videoView.showCountdownTips(value);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (stayView != null && stayView.getVisibility() == View.VISIBLE) {
                                stayView.setVisibility(View.GONE);
                            }
                        }
                    });

                    // Waits until the running popup's animation clears popupShowing and calls
                    // notifyAll; the release comes from UI-thread animation callbacks, so this
                    // wait must not run on the UI thread.
                    synchronized (lock) {
                        while (popupShowing) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Claims the single popup slot before the UI work is posted, but only for a
                    // type that shows a popup. A later timed command then waits above until this
                    // popup finishes.
                    popupShowing = "total_score".equalsIgnoreCase(type) || "total_reward".equalsIgnoreCase(type);

                    if ("total_score".equalsIgnoreCase(type)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showRewardView(value);
                            }
                        });
                    } else if ("total_reward".equalsIgnoreCase(type)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTotalRewardView(value);
                            }
                        });
                    }
                }
                ClassMonitor.reportLessonResult(true, "", id);
            }

            // Waits for any running score or reward popup to finish before marking the lesson
            // ended and moving on to the report.
            @Override
            public void onComplete() {
                synchronized (lock) {
                    while (popupShowing) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                LectureInfo2.markLessonEnded(lectureId);
                // A logged-in user is sent to the report with the jewel reminder only when the
                // balance fetch says new user with at least 50; for example, a new user with 60
                // gets true and one with 40 gets false.
                if (hasSessionKey) {
                    JewelProvider.getInstance().fetchJewel(new ProviderCallback<Jewel>() {
                        @Override
                        public void onSuccess(Jewel data) {
                            if (data != null && data.isNewUser() && data.getBalance() >= 50) {
                                navigateToReport(lectureId, true);
                            } else {
                                navigateToReport(lectureId, false);
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // A failed balance fetch still navigates, only without the reminder.
                            navigateToReport(lectureId, false);
                        }
                    });
                } else {
                    navigateToReport(lectureId, false);
                }
            }

            @Override
            public void onCloseRecordAudio() {
                videoView.reportAudioClosed();
            }

            @Override
            public void onCloseSubtitle(String closeId) {
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        videoView.closeBlackBoard(closeId);
                    }
                });
            }

            @Override
            public void onEffect(String effectKey) {
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        videoView.startStickerEffect(effectKey);
                    }
                });
            }

            // The command text is passed along, but only the epoch is stored.
            @Override
            public void onCommand(long epoch, String command) {
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        updateEpochId(epoch, command);
                    }
                });
            }

            // Clears any earlier watchdog and loading, shows loading, and starts a 60-second
            // watchdog; if no instruction cancels it first, it reports, hides loading and offers
            // the connect-failed dialog.
            @Override
            public void onStart() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cancelWaitTimer();

                        showDefaultLoading();

                        // Subscribed on the io scheduler and observed on the main thread, so the
                        // dialog is shown from the UI thread.
                        waitTimeout = Observable.empty().delay(60, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                LectureFlagStore.reportLessonErrorCode(lectureId, classId, 2);
                                dismissLoading();
                                showConnectFailedDialog();
                                ClassMonitor.reportOpenClassError("waitInsructTimeout", "");
                            }
                        }).subscribe();
                    }
                });
            }

            @Override
            public void onCloseEffect() {
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        videoView.stopStickerEffect();
                    }
                });
            }

            // Called directly, with no post to the UI thread.
            @Override
            public void onRecordAudio(String videoId, String videoKey, int countdown) {
                videoView.showTimedTip(videoId, videoKey, countdown);
            }

            @Override
            public void onSubtitle(final String content, final String style, final String playType) {
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        videoView.showBlackBoardText(content, style, playType);
                    }
                });
            }

            @Override
            public void onFeedbackVideo(String style, String vid, final int starCount, final int gemCount, final int duration, final int feedbackType, final TTVideoEngine engine) {
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        videoView.setRewardStar(starCount, gemCount, duration, feedbackType, engine);
                    }
                });
            }
        });
        // On WiFi the lesson starts at once. On cellular it waits for the dialog's continue
        // action. With no connection nothing starts until the network listener reports one.
        if (j.e(AppContext.getInstance()) != j.a_2.WIFI) {
            if (NetworkStatus.isCellular()) {
                EventLogger.logEvent("cellular_warnj_pause");
                showCellularWarning();
            }
        } else {
            startLessonOnce();
        }

        // Builds the reward model up front, so the first popup does not pay for its creation.
        getRewardModel();
    }

    /**
     * Shows the pause dialog for cellular use: close finishes the activity, and continue records
     * the choice, dismisses the dialog and starts the lesson.
     */
    private void showCellularWarning() {
        trafficDialog = new TeachTipDialog();
        trafficDialog.setContentText("你正在使用流量观看,\n已为你暂停");
        trafficDialog.setCloseText("退出播放");
        trafficDialog.setExitText("继续播放");
        trafficDialog.setListener(new TeachTipDialog.TipDialogListener() {
            @Override
            public void onCloseClick() {
                if (hostActivity != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("result", "stop");
                    EventLogger.logEvent("cellular_warn_pause_result", params);
                    hostActivity.finish();
                }
            }

            @Override
            public void onExitClick() {
                Map<String, Object> params = new HashMap<>();
                params.put("result", "continue");
                EventLogger.logEvent("cellular_warn_pause_result", params);
                // Set again here so the network listener does not warn a second time after the
                // user agreed.
                trafficWarned = true;
                trafficDialog.dismissAllowingStateLoss();
                startLessonOnce();
            }
        });
        trafficDialog.show(getFragmentManager(), "traffic_tip");
    }

    /**
     * Routes to the class report with the lesson id and reminder flag, then finishes the host
     * activity; nothing happens if the fragment is already detached.
     */
    private void navigateToReport(final long lectureId, final boolean remind) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set before routing so onDestroy, which follows the finish, logs the chapter as
                // finished.
                chapterFinished = true;
                com.bytedance.router.h.a(getContext(), "//teach/classreport").a("lesson_id", "" + lectureId).a("relaunch_jewel", remind).a();
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    private void updateEpochId(long epoch, String command) {
        this.epochId = epoch;
        videoView.setEpochId(epoch);
    }

    /**
     * Created lazily and reused, so score and diamond effects share one instance that onDestroy
     * releases.
     */
    private ScoreRewardModel getRewardModel() {
        if (rewardModel == null) {
            rewardModel = new ScoreRewardModel();
        }
        return rewardModel;
    }

    /**
     * start lesson
     */
    private void startLesson() {
        // Reached through startLessonOnce or the server-error retry; the video view becomes
        // visible before the server answers.
        LectureFlagStore.reportLessonEvent(lectureId, classId, "start_lesson");

        videoView.setVisibility(View.VISIBLE);

        LectureProvider2.getInstance().startLecture(lectureId, teacherId, new ResultCallback<LectureStartInfo>() {
            @Override
            public void onSuccess(LectureStartInfo data) {
                // The class id from the server is handed to the model and the video view, together
                // with the stream address that video playback uses.
                classId = data.data.getClassId();
                ClassMonitor.setClassId(classId + "");

                String rtmpAddr = data.data.getRtmpAddr();

                model.setClassId(classId);
                videoView.setLessonInfo(rtmpAddr, lectureId, classId);

                ClassMonitor.reportLessonStart(true, 0, "success");
                LectureFlagStore.reportLessonEvent(lectureId, classId, "start_lesson_success");
            }

            @Override
            public void onFailure(Throwable e, LectureStartInfo data) {
                // The server's error number and message replace the exception message when a
                // response body exists; without one the code stays -1.
                String msg = e.getMessage();
                int code = -1;
                if (data != null) {
                    code = data.errNo;
                    msg = data.message;
                }
                ClassMonitor.reportLessonStart(false, code, msg);

                showServerErrorDialog();

                LectureFlagStore.reportLessonEvent(lectureId, classId, "start_lesson_error");
                // An error number of 2 also changes the lecture's stored mark.
                if (code == 2) {
                    LectureInfo2.markLecture(lectureId, 0);
                }
            }
        });
    }

    /**
     * Retry calls startLesson directly, because lessonStarted is already set and startLessonOnce
     * would return at once.
     */
    public void showServerErrorDialog() {
        final TeachTipDialog dialog = new TeachTipDialog();
        dialog.setContentText("无法与服务器取得联系");
        dialog.setCloseText("退出课程");
        dialog.setExitText("刷新试试");
        dialog.setListener(new TeachTipDialog.TipDialogListener() {
            @Override
            public void onCloseClick() {
                if (hostActivity != null) {
                    hostActivity.finish();
                }
            }

            @Override
            public void onExitClick() {
                dialog.dismiss();
                startLesson();
            }
        });
        dialog.show(getFragmentManager(), "have_class_error_dialog");
        ClassMonitor.reportOpenClassError("connectFrontierFailed", "");
    }

    /**
     * Offers only an exit, which finishes the host activity, and reports a stream connection
     * error.
     */
    public void showStreamExitDialog() {
        ExitDialog dialog = new ExitDialog();
        dialog.setExitListener(new ExitDialog.ExitDialogListener() {
            @Override
            public void onExitClicked() {
                if (hostActivity != null) {
                    hostActivity.finish();
                }
            }
        });
        dialog.show(getFragmentManager(), "have_class_exit_dialog");
        ClassMonitor.reportOpenClassError("connectStreamFailed", "");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the video is paused here; the model and the background report are handled in onStop
        // and by the lifecycle observer.
        videoView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Remembered so the next onResume logs a resume event.
        paused = true;
        LectureFlagStore.reportLessonEvent(lectureId, classId, "pause");
        ClassMonitor.reportPageStatus("background");
    }

    @Override
    public void onStart() {
        super.onStart();
        ClassMonitor.reportPageStatus("normal");
    }

    @Override
    public void onResume() {
        super.onResume();

        // check whether user logged out
        hasSessionKey = !TextUtils.isEmpty(PreferenceStore.getUserPrefs(getActivity()).getString("session_key", ""));

        // After a stream failure, resuming does not restart playback: the first such resume pauses
        // video and model and shows the exit dialog once, and later resumes do nothing.
        if (videoReady) {
            if (!pausedByVideo) {
                pausedByVideo = true;
                videoView.onPause();
                model.onPause();
                showStreamExitDialog();
            }
        } else {
            videoView.onResume();
            model.resume();
        }

        if (paused) {
            LectureFlagStore.reportLessonEvent(lectureId, classId, "resume");
            paused = false;
        }
        // If camera, audio or storage permission was revoked while away, the lesson cannot
        // continue and the activity is finished.
        if (!PermissionManager.getInstance().hasPermissions(
                AppContext.getInstance(),
                new String[] {
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                })) {
            KeyLogUtil.logWithTag("Command", "HaveClassFragment_onResume = Permission Closed", 2);
            n.a(AppContext.getInstance(), "监测到权限被关闭，无法继续上课");
            if (hostActivity != null) {
                hostActivity.finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Tears down monitor state, socket and network listeners, timers, the current exercise
        // page and the reward model in turn, then logs the finish event.
        ClassMonitor.clear();

        SocketManager.getInstance().removeListener(messageListener);

        releaseVideoView();
        videoView.onDestroy();
        cancelWaitTimer();
        if (currentExercise != null) {
            currentExercise.release();
        }
        if (rewardModel != null) {
            rewardModel.release();
        }

        if ((hideTipTimer != null) && !hideTipTimer.isDisposed()) {
            hideTipTimer.dispose();
            hideTipTimer = null;
        }

        NetworkStatus.removeListener(networkListener);

        Map<String, Object> params = new HashMap<>();
        // Duration is logged in whole seconds; for example, 125400 ms on screen gives 125.
        params.put("duration", (SystemClock.uptimeMillis() - startTime) / 1000);
        params.put("chapter_finished", chapterFinished? "yes":"no");
        params.put("lesson_id", lectureId);
        params.put("class_id", classId);
        params.put("epoch_id", epochId);
        params.put("phase", "main");
        EventLogger.logEvent("finish_main_video", params, true);
    }

    private void releaseVideoView() {
        videoView.release();
    }

    @Override
    protected void initListener() {//nothing
    }

    /**
     * Shows a once tip or a stay tip on the UI thread, then counts the hint in stored stats
     * whatever the tip type.
     */
    private void showHint(final String tipType, String tip) {
        if (hostActivity != null) {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The once tip is created on first use at the video's bottom-right corner and
                    // reused after that; each showing hides it again after 3 seconds.
                    if ("once".equalsIgnoreCase(tipType)) {
                        if (onceTipView == null) {
                            onceTipView = new ImageView(hostActivity);
                            onceTipView.setImageResource(R.drawable.teach_once_tip);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, videoView.getId());
                            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, videoView.getId());
                            contentLayout.addView(onceTipView, layoutParams);
                        } else {
                            onceTipView.setVisibility(View.VISIBLE);
                        }

                        // hide the tip after 3 seconds
                        Observable.empty().delay(3, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnComplete(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        onceTipView.setVisibility(View.GONE);
                                    }
                                }).subscribe();
                    } else if ("stay".equalsIgnoreCase(tipType) && stayTipEnabled) {
                        if (stayView == null) {
                            stayView = new TipView(hostActivity);
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            stayView.setListener(new TipView.OnCloseListener() {
                                @Override
                                public void onClose() {
                                    stayTipEnabled = false;
                                    rootLayout.removeView(stayView);
                                    stayView = null;
                                }
                            });
                            // Searches from the top of rootLayout's children for the title bar and
                            // inserts the stay tip at its index, which places the tip just below
                            // the title bar in drawing order.
                            int count = rootLayout.getChildCount();
                            int i = count;
                            while (i > 0) {
                                View child = rootLayout.getChildAt(i);
                                if (child == titleBar) {
                                    rootLayout.addView(stayView, i, layoutParams);
                                    break;
                                }
                                --i;
                            }
                        } else {
                            stayView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        // Stored count plus one picks the event label and is saved only up to 3; stored 0 gives
        // count 1 and window_alert, stored 2 gives count 3 and banner_alert, and stored 3 gives 4,
        // banner_alert, with nothing saved.
        int count = PreferenceStore.getStatsPrefs(getContext()).getInt("voice_alert_count", 0) + 1;
        Map<String, Object> params = new HashMap<>();
        params.put("voice_alert", count < 3? "window_alert":"banner_alert");
        EventLogger.logEvent("vol_low_notification_class", params);
        if (count <= 3) {
            PreferenceStore.getStatsEditor(getContext()).putInt("voice_alert_count", count).apply();
        }
    }

    /**
     * Runs with the popup slot already claimed; when the rating animation ends, the view is
     * removed and the slot is released so waiting commands can go on.
     */
    private void showRewardView(final int starCount) {
        if (rewardView == null) {
            rewardView = new RatingView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootLayout.addView(rewardView, layoutParams);
        }
        getRewardModel().playScore();
        rewardView.showRating(starCount, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rootLayout.removeView(rewardView);
                rewardView = null;

                // Cleared under lock with notifyAll, which wakes the threads waiting in
                // onCommandTimed and onComplete.
                synchronized (lock) {
                    popupShowing = false;
                    lock.notifyAll();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * A new view is built for each total, and it frees the popup slot before removing itself once
     * its animation repeats finish.
     */
    private void showTotalRewardView(final int reward) {
        final TotalScoreView totalView = new TotalScoreView(getContext());
        rootLayout.addView(totalView);
        totalView.setTotalGems(reward, new RepeatAnimatorListener() {
            @Override
            public boolean shouldRemoveListener() {
                return true;
            }

            @Override
            public void onRepeatsFinished() {
                synchronized (lock) {
                    popupShowing = false;
                    lock.notifyAll();
                }
                rootLayout.removeView(totalView);
            }
        });
        getRewardModel().playDiamondEnd();
    }

    /**
     * Retry shows loading and restarts the 60-second watchdog; if it expires again this dialog
     * comes back, so the loop ends only when an instruction cancels the timer or the user leaves.
     */
    public void showConnectFailedDialog() {
        final TeachTipDialog dialog = new TeachTipDialog();
        dialog.setContentText("连接失败!");
        dialog.setCloseText("退出教室");
        dialog.setExitText("刷新试试");
        dialog.setListener(new TeachTipDialog.TipDialogListener() {
            @Override
            public void onCloseClick() {
                if (hostActivity != null) {
                    hostActivity.finish();
                }
            }

            @Override
            public void onExitClick() {
                dialog.dismiss();
                // Disposes any older watchdog before a new one is assigned, so only one timer is
                // live.
                cancelWaitTimer();
                showLoading(getResources().getString(R.string.loading_error));
                waitTimeout = Observable.empty().delay(60, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                dismissLoading();
                                showConnectFailedDialog();
                            }
                        }).subscribe();
            }
        });
        dialog.show(getFragmentManager(), "network_error_dialog");
    }

    /**
     * Also hides loading, which is why instructions and timed restarts call it even when no timer
     * is pending.
     */
    private void cancelWaitTimer() {
        dismissLoading();

        if ((waitTimeout != null) && !waitTimeout.isDisposed()) {
            waitTimeout.dispose();
            waitTimeout = null;
        }
    }

    /**
     * Idempotent start shared by initData, the network listener and the cellular dialog; the flag
     * is set before startLesson runs.
     */
    private void startLessonOnce() {
        if (lessonStarted) {
            return;
        }
        lessonStarted = true;
        startLesson();
    }

    /**
     * Reveals the head of the exercise queue, which removeExerciseView keeps attached, and
     * remembers it as current so closing removes it.
     */
    private void showExercise() {
        RelativeLayout anchor;
        if (stayView != null) {
            anchor = stayView;
        } else {
            anchor = titleBar;
        }

        // Assumes a page was prepared first; with an empty queue, get(0) throws.
        ExerciseView exerciseView = exerciseViews.get(0);
        exerciseView.setVisibility(View.VISIBLE);

        currentExercise = exerciseView;
        exerciseView.showWhenReady();
    }

    /**
     * Builds an exercise page, attaches it only when no other page is attached, loads its URL and
     * appends it to the queue hidden.
     */
    private void addExerciseView(final String key, final String url) {
        // Nothing is prepared when both the question key and the URL are empty.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(key)) {
            return;
        }

        exerciseLoadStart = SystemClock.uptimeMillis();

        ExerciseView view = new ExerciseView(getContext());
        view.setListener(new ExerciseView.ExerciseJsListener() {
            @Override
            public void onPageFinished(String url) {
                // Reports load time only once per start time; the value is reset to 0 afterwards,
                // and each new page sets it again.
                if (exerciseLoadStart != 0) {
                    LectureFlagStore.reportDetailLaunch("exercise_load", SystemClock.uptimeMillis() - exerciseLoadStart);
                    exerciseLoadStart = 0;
                }
            }

            @Override
            public void onPageError(String category, String msg) {
                LectureFlagStore.reportServiceError("exercise_whitescreen", category, msg);

                JSONObject params = new JSONObject();
                try {
                    params.put("msg", msg);
                } catch (Exception e) {
                }
                // The same white-screen event is sent with a different level for cellular and
                // non-cellular connections.
                if (!NetworkStatus.isCellular()) {
                    com.bytedance.a.a.a.f.a("exercise_whitescreen_new", 6, params);
                } else {
                    com.bytedance.a.a.a.f.a("exercise_whitescreen_new", 7, params);
                }
            }

            @Override
            public void onJsEvent(String event, Map<String, String> params, List<com.bytedance.retrofit2.a.b_2> list) {
                // Only question submissions that carry parameters update the combo.
                if (!event.contains("/question/submit/")
                        || params == null || params.size() <= 0) {
                    return;
                }

                String answerCount = "0";
                String isRight = "0";
                String type = "";

                Set<String> keys = params.keySet();
                Iterator<String> it = keys.iterator();
                String key;
                // Keys are matched ignoring case, and missing keys keep their defaults: answer
                // count 0, is_right 0, type empty.
                while (it.hasNext()) {
                    key = it.next();
                    if ("answer_count".equalsIgnoreCase(key)) {
                        answerCount = params.get(key);
                    } else if ("is_right".equalsIgnoreCase(key)) {
                        isRight = params.get(key);
                    } else if ("type".equalsIgnoreCase(key)) {
                        type = params.get(key);
                    }
                }

                // Turntable and flop submissions leave the combo unchanged.
                if (TextUtils.equals("turntable", type) || TextUtils.equals("flop", type)) {
                    return;
                }

                int ir = Integer.valueOf(isRight);

                // A right answer on the first try extends the run, a right answer after retries
                // restarts it at 1, and a wrong one resets it to 0; for example, combo 2 with
                // is_right 1 and answer_count 1 becomes 3.
                if (ir == 1) {
                    int acount = Integer.valueOf(answerCount);
                    if (acount == 1) {
                        combo++;
                    } else {
                        combo = 1;
                    }
                } else {
                    combo = 0;
                }
            }
        });

        // Only one exercise page occupies the layout at a time; later pages stay detached in the
        // queue until removeExerciseView attaches them.
        if (exerciseSlotFree) {
            exerciseSlotFree = false;
            RelativeLayout anchor;
            if (stayView != null) {
                anchor = stayView;
            } else {
                anchor = titleBar;
            }

            // attach it
            int i = rootLayout.getChildCount();
            while (i > 0) {
                View child = rootLayout.getChildAt(i);
                if (child == anchor) {
                    rootLayout.addView(view, i);
                    break;
                }
                i--;
            }
        }
        // Quiz pages also get the session ids and lecture id; every page gets the current combo,
        // so a combo of 2 appends "&combo=2".
        if (url.contains("ey_inapp/quiz.html")) {
            view.loadUrl(url + "&material_id=" + materialId + "&grade_id=" + gradeId + "&unit_id=" + unitId + "&lesson_id=" + lectureId + "&combo=" + combo);
        } else {
            view.loadUrl(url + "&combo=" + combo);
        }
        exerciseViews.add(view);
        // Loads while invisible, so the page is ready when showExercise reveals it.
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Drops the current page from layout and queue and releases it, then attaches the next queued
     * page under the same anchor, or frees the slot when none is left.
     */
    private void removeExerciseView() {
        // detach it from root
        if (currentExercise != null) {
            rootLayout.removeView(currentExercise);
            exerciseViews.remove(currentExercise);
            currentExercise.release();
        }

        // The next page was loaded when prepared, and stays hidden until showExercise makes it
        // visible.
        if (exerciseViews.size() > 0) {
            ExerciseView view = exerciseViews.get(0);
            RelativeLayout anchor;
            if (stayView != null) {
                anchor = stayView;
            } else {
                anchor = titleBar;
            }

            // attach it
            int i = rootLayout.getChildCount();
            while (i > 0) {
                View child = rootLayout.getChildAt(i);
                if (child == anchor) {
                    rootLayout.addView(view, i);
                    break;
                }
                --i;
            }
        } else {
            exerciseSlotFree = true;
        }
    }
}
