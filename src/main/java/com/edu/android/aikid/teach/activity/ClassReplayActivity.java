package com.edu.android.aikid.teach.activity;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.net.Uri;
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

import com.bytedance.common.utility.j;
import com.bytedance.common.utility.n;
import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.entity.PlaybackData;
import com.edu.android.aikid.teach.models.HaveClassModel;
import com.edu.android.aikid.teach.models.ReplayModel;
import com.edu.android.aikid.teach.models.ScoreRewardModel;
import com.edu.android.aikid.teach.provider.PlaybackProvider;
import com.edu.android.aikid.teach.views.ClassLiveReplayView;
import com.edu.android.aikid.teach.views.ExerciseView;
import com.edu.android.aikid.teach.views.RatingView;
import com.edu.android.aikid.teach.views.RepeatAnimatorListener;
import com.edu.android.aikid.teach.views.ReplayPlayerView;
import com.edu.android.aikid.teach.views.TotalScoreView;
import com.edu.android.aikid.teach.views.VideoSource;
import com.edu.android.ui.LayoutDirectionUtils;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.monitor.LectureFlagStore;
import com.edu.android.common.network.NetworkMonitor;
import com.edu.android.common.router.ModuleRouter;
import com.edu.android.common.router.service.ShopService;
import com.edu.android.common.provider.ProviderCallback;
import com.edu.android.common.utils.ViewUtils;
import com.ss.ttvideoengine.TTVideoEngine;

import io.reactivex.o;

import java.util.concurrent.TimeUnit;

/**
 * Replay screen: plays a recorded class, drives exercises, score and reward overlays from playback
 * events, and pauses on mobile data until the user agrees.
 */
public class ClassReplayActivity extends BaseFragment {
    private static final String TAG = "a";
    private ViewGroup rootView;
    private RelativeLayout contentLayout;
    private ReplayPlayerView replayView;
    private RelativeLayout titleBar;
    private TextView titleText;
    private TextView customerServiceText;
    private ImageView controlButton;

    private String classId;
    private ReplayModel replayModel;

    private boolean isPlaying = false;
    private boolean isReplayEnd = false;

    private ExerciseView exerciseView;
    private long exerciseLoadStartTime;

    private io.reactivex.b.b_2 retryTimer;

    private boolean userPaused = false;

    private RatingView scoreView;
    private io.reactivex.b.b_2 autoHideTimer;

    private ScoreRewardModel rewardModel;
    private Object lock = new Object();
    /**
     * Set while a score or reward overlay is on screen; a worker thread blocks on lock until the
     * overlay's animation end clears it and calls notifyAll.
     */
    private volatile boolean rewardShowing = false;
    private boolean mobileDataWarned = false;
    private TeachTipDialog trafficDialog;
    /**
     * Never cleared in the shown code, so playback data is fetched at most once per screen.
     */
    private volatile boolean playbackLoading = false;

    //网络状态监听器
    private NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListener() {
        @Override
        public void onNetworkChanged(boolean connect, j.a_2 type) {
            if (connect) {
                // The mobile data toast shows only once; mobileDataWarned is also set when the
                // user confirms the traffic dialog, so no toast follows that choice.
                if (type != j.a_2.WIFI && !mobileDataWarned) {
                    mobileDataWarned = true;
                    n.a(AppContext.getContext(), "您正在使用流量观看");
                } else if (type == j.a_2.WIFI && trafficDialog != null && trafficDialog.w()) {
                    trafficDialog.d();
                    loadPlaybackData();
                }
            }
        }
    };

    @Override
    @Nullable
    public View a(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.teach_class_replay_layout, viewGroup, false);
        return rootView;
    }

    @Override
    protected void initEvents() {
    }

    @Override
    public void d(@Nullable Bundle savedInstanceState) {
        super.d(savedInstanceState);
        NetworkMonitor.register(networkListener);
    }

    @Override
    @TargetApi(17)
    protected void initViews() {
        titleBar = (RelativeLayout) rootView.findViewById(R.id.title_bar);
        titleText = (TextView) rootView.findViewById(R.id.title_tv);
        customerServiceText = (TextView) rootView.findViewById(R.id.customer_service_tv);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.content_layout);
        controlButton = (ImageView) rootView.findViewById(R.id.control_iv);
        // Stays disabled until the player reports start or end, so a click cannot hit a player
        // with nothing loaded.
        controlButton.setEnabled(false);
        controlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the replay ends, a click restarts from position 0 instead of toggling
                // pause.
                if (isReplayEnd) {
                    isReplayEnd = false;
                    if (!TextUtils.isEmpty(replayModel.getReplayVid())) {
                        replayView.setVisibility(View.VISIBLE);
                        replayView.setReplayVid(replayModel.getReplayVid());
                        replayModel.seekTo(0L);
                    }
                } else {
                    isPlaying = !isPlaying;
                    if (isPlaying) {
                        // userPaused records a pause the user chose, so the lifecycle resume below
                        // does not restart playback the user stopped.
                        userPaused = false;
                        controlButton.setImageResource(R.drawable.teach_replay_pause);
                        replayView.resumePlay();
                    } else {
                        userPaused = true;
                        controlButton.setImageResource(R.drawable.teach_replay_play);
                        replayView.pausePlay();
                    }
                    // Cancel the pending hide before starting a new one, so the title bar stays
                    // visible for a full 3 seconds after each click.
                    if (autoHideTimer != null && !autoHideTimer.l_()) {
                        autoHideTimer.a();
                    }
                    startAutoHideTimer();
                }
            }
        });
        ImageView backIv = (ImageView) rootView.findViewById(R.id.back_iv);
        ViewUtils.adaptLayoutDirection(backIv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                o().onBackPressed();
            }
        });

        customerServiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModuleRouter.getService(ShopService.class).showServiceWindow(n());
            }
        });

        replayView = new ReplayPlayerView(n());
        // A generated id lets RelativeLayout rules refer to this view, which is created in code.
        replayView.setId(View.generateViewId());
        replayView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (LayoutDirectionUtils.isRtl(contentLayout)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        contentLayout.addView(replayView, params);
        replayView.setSeekBarListener(new ClassLiveReplayView.SeekCallback() {
            @Override
            public void onSeek(long start) {
                replayModel.seekTo(start);
            }
        });
        replayView.setClassReplayListener(new ReplayPlayerView.ReplayPlayerListener() {
            @Override
            public void onStart() {
                isPlaying = true;
                controlButton.setImageResource(R.drawable.teach_replay_pause);
                controlButton.setEnabled(true);
                // Simulates a tap so the title bar and control button show and the auto-hide timer
                // starts.
                replayView.performClick();
            }

            @Override
            public void onReplayEnd() {
                isPlaying = false;
                isReplayEnd = true;
                controlButton.setImageResource(R.drawable.teach_replay_play);
                controlButton.setEnabled(true);
                controlButton.setVisibility(View.VISIBLE);
            }
        });
        replayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the player toggles the overlays; hiding also cancels the pending hide
                // timer.
                if (titleBar.getVisibility() == View.VISIBLE) {
                    if (autoHideTimer != null && !autoHideTimer.l_()) {
                        autoHideTimer.a();
                    }
                    titleBar.setVisibility(View.GONE);
                    controlButton.setVisibility(View.GONE);
                } else {
                    titleBar.setVisibility(View.VISIBLE);
                    controlButton.setVisibility(View.VISIBLE);
                    startAutoHideTimer();
                }
            }
        });
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        classId = activity.getIntent().getStringExtra("class_id");
        String lectureTitle = activity.getIntent().getStringExtra("lecture_title");
        if (!TextUtils.isEmpty(lectureTitle)) {
            titleText.setText(lectureTitle);
        }
        replayModel = new ReplayModel();
        replayModel.setPlaybackListener(new HaveClassModel.PlaybackListener() {
            @Override
            public void onPpt(final Uri uri) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            replayView.showPpt(uri);
                        }
                    });
                }
            }

            @Override
            public void onChoice(final String id, final boolean isVr, final String vrType, final VideoSource.VideoSourceType vodFlag) {
                com.bytedance.common.utility.h.b(TAG, "playVideo..." + id + "," + isVr + "," + vrType);
                // Busy-waits until the player is ready for the next video
                while (replayView.isPreparing()) {
                    com.bytedance.common.utility.h.b(TAG, "playVideo waiting");
                }
                // The old video is reset before the new one is posted, so playVideo starts from a
                // cleared player.
                replayView.resetVideo();
                replayView.post(new Runnable() {
                    @Override
                    public void run() {
                        replayView.playVideo(id, isVr, vrType, vodFlag);
                    }
                });
            }

            @Override
            public void onLoadError() {
                replayView.post(new Runnable() {
                    @Override
                    public void run() {
                        resetLoading();
                        showLoading(p().getString(R.string.loading_error));
                        // The loading error stays up for 60 seconds, then turns into the network
                        // error dialog; resetLoading cancels this timer.
                        retryTimer = o.c().b(60L, TimeUnit.SECONDS)
                                .b(io.reactivex.h.a_2.b())
                                .a(io.reactivex.a.b.a_2.a())
                                .a(new io.reactivex.d.a_2() {
                                    @Override
                                    public void a() throws Exception {
                                        hideLoading();
                                        showNetworkError();
                                    }
                                }).g();
                    }
                });
            }

            @Override
            public void onInfo(final String first, final String second, final String third) {
                replayView.post(new Runnable() {
                    @Override
                    public void run() {
                        replayView.showInfo(first, second, third);
                    }
                });
            }

            @Override
            public void onText(final String text) {
                replayView.post(new Runnable() {
                    @Override
                    public void run() {
                        replayView.showText(text);
                    }
                });
            }

            @Override
            public void onTextB(String content) {

            }

            @Override
            public void onPair(final String filter, final String url) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadExercise(filter, url);
                        }
                    });
                }
            }

            @Override
            public void onEnd() {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideExercise();
                        }
                    });
                }
            }

            @Override
            public void onPairB(String question, String further) {

            }

            @Override
            public void onPairC(String question, String further) {

            }

            @Override
            public void onPairWithCode(String question, String further, int code) {
                replayView.showPair(question, further);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onFinish() {
                replayView.finishInteraction();
            }

            @Override
            public void onRelease() {

            }

            @Override
            public void onSubmit() {
                replayView.post(new Runnable() {
                    @Override
                    public void run() {
                        resetLoading();
                    }
                });
            }

            @Override
            public void onCommand(long classId, String cmd) {

            }

            @Override
            public void onCommandTimed(long classId, final String cmd, final int score, final long cost) {
                // A plain reward plays at once; total_score and total_reward wait for any running
                // overlay so two never show together.
                if ("reward".equalsIgnoreCase(cmd)) {
                    replayView.post(new Runnable() {
                        @Override
                        public void run() {
                            getRewardModel().playReward();
                            replayView.showReward(cost);
                        }
                    });
                } else {
                    // Wait until the previous score or reward animation has finished
                    synchronized (lock) {
                        while (rewardShowing) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Set outside the lock, so two waiting threads that wake together can both go
                    // ahead.
                    rewardShowing = true;
                    if ("total_score".equalsIgnoreCase(cmd)) {
                        o().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showScoreAnimation(score);
                            }
                        });
                    } else if ("total_reward".equalsIgnoreCase(cmd)) {
                        o().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showRewardPopup(score);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFeedbackVideo(String duration, String baseUrl, final int videoType, final int num, final int warn, final int error, final TTVideoEngine ttVideoEngine) {
                replayView.post(new Runnable() {
                    @Override
                    public void run() {
                        replayView.showFeedbackVideo(videoType, num, warn, error, ttVideoEngine);
                    }
                });
            }
        });
        replayModel.setReplayControl(new ReplayModel.ReplayControl() {
            @Override
            public long getPosition() {
                return replayView.getCurrentPosition();
            }

            @Override
            public void seekTo(long timeMs) {
                replayView.seekTo(timeMs);
            }

            @Override
            public void onEnd() {
                replayView.stopPlay();
                hideExercise();
            }
        });
        getLifecycle().a(replayModel);
        // Loads at once only on WIFI; on mobile data the dialog asks first; with no connection
        // nothing loads until the network listener acts.
        if (j.e(AppContext.getContext()) == j.a_2.WIFI) {
            loadPlaybackData();
        } else if (NetworkMonitor.isConnected()) {
            showTrafficTipDialog();
        }
        // Creates the reward model early so its first use at reward time needs no setup.
        getRewardModel();
    }

    private void showTrafficTipDialog() {
        trafficDialog = new TeachTipDialog();
        trafficDialog.setMessage("你正在使用流量观看,\n已为你暂停");
        trafficDialog.setExitText("退出播放");
        trafficDialog.setConfirmText("继续播放");
        trafficDialog.setListener(new TeachTipDialog.TipDialogListener() {
            @Override
            public void onExit() {
                if (activity != null) {
                    activity.finish();
                }
            }

            @Override
            public void onConfirm() {
                mobileDataWarned = true;
                trafficDialog.d();
                loadPlaybackData();
            }
        });
        trafficDialog.a(q(), "traffic_tip");
    }

    private void loadPlaybackData() {
        // Guards against a second fetch from the dialog and the WIFI listener both calling in.
        if (playbackLoading) {
            return;
        }
        playbackLoading = true;
        PlaybackProvider.getInstance().fetchPlayback(classId, new ProviderCallback<PlaybackData>() {
            @Override
            public void onSuccess(final PlaybackData data) {
                // A null result or an error leaves the player hidden, and playbackLoading stays
                // true, so no later call retries.
                if (data != null) {
                    replayModel.setPlaybackData(data);
                    bindPlayback(data);
                }
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }

    private void bindPlayback(PlaybackData data) {
        replayView.setVisibility(View.VISIBLE);
        replayView.setReplayVid(data.getVid());
        // Posted so the face points are set after the view has handled the new vid.
        replayView.post(new Runnable() {
            @Override
            public void run() {
                replayView.setFacePoints(data.getFacePoints());
            }
        });
    }

    /**
     * Retry dialog: confirming shows loading for 60 seconds and then shows this dialog again, in a
     * loop until data arrives or the user exits.
     */
    public void showNetworkError() {
        final TeachTipDialog dialog = new TeachTipDialog();
        dialog.setMessage("连接失败!");
        dialog.setExitText("退出教室");
        dialog.setConfirmText("刷新试试");
        dialog.setListener(new TeachTipDialog.TipDialogListener() {

            @Override
            public void onExit() {
                if (activity != null) {
                    activity.finish();
                }
            }

            @Override
            public void onConfirm() {
                dialog.d();
                resetLoading();
                showLoading(p().getString(R.string.loading_error));
                retryTimer = o.c().b(60, java.util.concurrent.TimeUnit.SECONDS)
                        .b(io.reactivex.h.a_2.b())
                        .a(io.reactivex.a.b.a_2.a())
                        .a(new io.reactivex.d.a_2() {
                            @Override
                            public void a() throws Exception {
                                hideLoading();
                                showNetworkError();
                            }
                        }).g();
            }
        });
        dialog.a(q(), "network_error_dialog");
    }

    private void resetLoading() {
        hideLoading();
        // The timer is nulled only when it was still running; a finished one is kept and skipped
        // next time.
        if (retryTimer != null && !retryTimer.l_()) {
            retryTimer.a();
            retryTimer = null;
        }
    }

    private void loadExercise(String filter, String url) {
        // Skips only when both are empty; an empty url with a filter still loads "&record=1".
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(filter)) {
            return;
        }
        // Example: url "a?id=1" becomes "a?id=1&record=1"; the url is assumed to have a query
        // already.
        final String postUrl = url + "&record=1";
        exerciseLoadStartTime = SystemClock.uptimeMillis();
        if (exerciseView == null) {
            exerciseView = new ExerciseView(n());
            exerciseView.setReplay(true);
            exerciseView.setListener(new ExerciseView.ExerciseListener() {
                @Override
                public void onPageFinished(String loadedUrl) {
                    // Reports the load time once, for the first exercise url
                    if (exerciseLoadStartTime != 0 && loadedUrl.contains(url)) {
                        LectureFlagStore.monitorDuration("exercise_load", SystemClock.uptimeMillis() - exerciseLoadStartTime);
                        exerciseLoadStartTime = 0;
                    }
                }

                @Override
                public void onPageError(String url, String errorMessage) {
                }
            });
            contentLayout.addView(exerciseView);
        }
        // The exercise page is shown but input is turned off, since in a replay it is only
        // watched.
        exerciseView.setWebviewEnabled(false);
        exerciseView.loadUrl(postUrl);
        exerciseView.setVisibility(View.VISIBLE);
    }

    private void hideExercise() {
        if (exerciseView != null) {
            // Loading a blank page stops the old exercise's scripts and media before the view is
            // hidden.
            exerciseView.loadUrl("about:blank");
            exerciseView.setVisibility(View.GONE);
        }
    }

    private ScoreRewardModel getRewardModel() {
        if (rewardModel == null) {
            rewardModel = new ScoreRewardModel();
        }
        return rewardModel;
    }

    private void showScoreAnimation(int score) {
        if (scoreView == null) {
            scoreView = new RatingView(n());
            RelativeLayout.LayoutParams scoreParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            scoreParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootView.addView(scoreView, scoreParams);
        }
        getRewardModel().playTotalScore();
        scoreView.show(score, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is removed and nulled so the next score builds a fresh one; the lock is
                // released only after removal.
                rootView.removeView(scoreView);
                scoreView = null;
                synchronized (lock) {
                    rewardShowing = false;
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

    private void showRewardPopup(final int gems) {
        final TotalScoreView totalScoreView = new TotalScoreView(n());
        rootView.addView(totalScoreView);
        totalScoreView.show(gems, new RepeatAnimatorListener() {
            @Override
            public void onRepeatsFinished() {
                // Releases the waiting thread before the popup is removed, unlike the score path.
                synchronized (lock) {
                    rewardShowing = false;
                    lock.notifyAll();
                }
                rootView.removeView(totalScoreView);
            }

            @Override
            public boolean shouldRemoveListener() {
                return true;
            }
        });
        getRewardModel().playTotalReward();
    }

    private void startAutoHideTimer() {
        if (autoHideTimer != null && !autoHideTimer.l_()) {
            autoHideTimer.a();
        }
        // Hides the title bar and control button after 3 seconds on the main thread.
        autoHideTimer = o.c().b(3000L, java.util.concurrent.TimeUnit.MILLISECONDS)
                .a(io.reactivex.a.b.a_2.a())
                .a(new io.reactivex.d.a_2() {
                    @Override
                    public void a() throws Exception {
                        titleBar.setVisibility(View.GONE);
                        controlButton.setVisibility(View.GONE);
                    }
                }).g();
    }

    @Override
    public void a() {
        super.a();
        // Pauses only playback the user did not pause, so resume restores exactly the state
        // before.
        if (!userPaused) {
            replayView.pausePlay();
        }
    }

    @Override
    public void A() {
        super.A();
        if (!userPaused) {
            replayView.resumePlay();
        }
    }

    @Override
    public void c() {
        super.c();
        // Teardown: releases the player, cancels both timers, unregisters the network listener and
        // frees the exercise and reward resources.
        replayView.release();
        resetLoading();
        NetworkMonitor.unregister(networkListener);
        if (autoHideTimer != null && !autoHideTimer.l_()) {
            autoHideTimer.a();
            autoHideTimer = null;
        }
        if (exerciseView != null) {
            exerciseView.release();
        }
        if (rewardModel != null) {
            rewardModel.release();
        }
    }
}
