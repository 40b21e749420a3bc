/*
 * Replays a recorded class in a fragment. It fetches playback data for the intent's class id and
 * hands it to a ReplayModel. The model's listener callbacks then drive a ReplayPlayerView with
 * slides, videos, subtitles, exercises, and score or reward overlays. The model reads and moves
 * playback time through the ReplayControl given to setPlaybackClock, and it follows the fragment
 * lifecycle as an observer. Playback loads at once when j.e reports j.a_2.WIFI; on another
 * connection a traffic dialog holds it back until the user continues or the listener sees WIFI.
 * Score and reward overlays are run one at a time through lock and rewardShowing.
 */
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
import com.edu.android.util.LayoutDirectionUtils;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.ShopService;
import com.edu.android.common.network.LectureFlagStore;
import com.edu.android.common.network2.NetworkStatus;
import com.edu.android.common.provider.ProviderCallback;
import com.edu.android.common.utils.ViewUtils;
import com.ss.ttvideoengine.TTVideoEngine;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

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

    /**
     * Mirrors the control button's icon. onPrepared sets it true, each tap on the control flips
     * it, and onCompleted clears it.
     */
    private boolean isPlaying = false;
    /**
     * Set by onCompleted. The next tap on the control button then restarts the replay instead of
     * toggling pause.
     */
    private boolean isReplayEnd = false;

    private ExerciseView exerciseView;
    /**
     * Uptime at the latest loadExercise call. It is zeroed once the exercise load time has been
     * reported, which stops any further reports.
     */
    private long exerciseLoadStartTime;

    /**
     * The 60-second loading timeout started by onStart or by a retry. If resetLoading does not
     * dispose it first, the loading view is replaced by the network error dialog.
     */
    private Disposable retryTimer;

    /**
     * True after the user pauses with the control button, so onPause and onResume leave playback
     * paused.
     */
    private boolean userPaused = false;

    private RatingView scoreView;
    /**
     * Countdown that hides the title bar and control button after three seconds. Each
     * startAutoHideTimer call replaces it.
     */
    private Disposable autoHideTimer;

    private ScoreRewardModel rewardModel;
    /**
     * Monitor for rewardShowing. onCommandTimed waits on it, and the end callbacks of the score
     * and reward overlays call notifyAll on it.
     */
    private Object lock = new Object();
    /**
     * True while a total_score or total_reward overlay is on screen.
     */
    private volatile boolean rewardShowing = false;
    /**
     * Set by the listener's first non-WIFI event or by continuing in the traffic dialog. After
     * that the mobile-data toast is not shown again.
     */
    private boolean mobileDataWarned = false;
    /**
     * The latest traffic dialog. It is never set back to null, so the listener opens one only if
     * none was created before.
     */
    private TeachTipDialog trafficDialog;
    /**
     * Cleared when a fetch fails, so a later call can fetch the playback data again.
     */
    private volatile boolean playbackLoading = false;

    //网络状态监听器
    private NetworkStatus.ConnectionListener networkListener = new NetworkStatus.ConnectionListener() {
        @Override
        public void onConnectionChanged(boolean connect, j.a_2 type) {
            // Disconnects are ignored. The first non-WIFI connect shows a toast, and shows the
            // traffic dialog unless a dialog exists or playbackLoading is set. A WIFI connect
            // closes a visible traffic dialog and calls loadPlaybackData, which returns at once
            // when playbackLoading is already set.
            if (connect) {
                if (type != j.a_2.WIFI && !mobileDataWarned) {
                    mobileDataWarned = true;
                    n.a(AppContext.getInstance(), "您正在使用流量观看");
                    if (trafficDialog == null && !playbackLoading) {
                        showTrafficTipDialog();
                    }
                } else if (type == j.a_2.WIFI) {
                    if (trafficDialog != null && trafficDialog.isVisible()) {
                        trafficDialog.dismissAllowingStateLoss();
                    }
                    loadPlaybackData();
                }
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) layoutInflater.inflate(R.layout.teach_class_replay_layout, viewGroup, false);
        return rootView;
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroy, so connection changes before this point are
        // not seen.
        NetworkStatus.addListener(networkListener);
    }

    @Override
    @TargetApi(17)
    protected void initView() {
        titleBar = (RelativeLayout) rootView.findViewById(R.id.title_bar);
        titleText = (TextView) rootView.findViewById(R.id.title_tv);
        customerServiceText = (TextView) rootView.findViewById(R.id.customer_service_tv);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.content_layout);
        controlButton = (ImageView) rootView.findViewById(R.id.control_iv);
        // Stays disabled until the player calls onPrepared or onCompleted.
        controlButton.setEnabled(false);
        controlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the replay ends, a tap clears isReplayEnd and restarts from
                // replayModel.init() at time 0, but only if init() returns a non-empty vid. In
                // every other state a tap flips play and pause and restarts the auto-hide
                // countdown.
                if (isReplayEnd) {
                    isReplayEnd = false;
                    if (!TextUtils.isEmpty(replayModel.init())) {
                        replayView.setVisibility(View.VISIBLE);
                        replayView.setReplayVid(replayModel.init());
                        replayModel.seekTo(0L);
                    }
                } else {
                    isPlaying = !isPlaying;
                    if (isPlaying) {
                        userPaused = false;
                        controlButton.setImageResource(R.drawable.teach_replay_pause);
                        replayView.resumeAll();
                    } else {
                        userPaused = true;
                        controlButton.setImageResource(R.drawable.teach_replay_play);
                        replayView.pauseAll();
                    }
                    if (autoHideTimer != null && !autoHideTimer.isDisposed()) {
                        autoHideTimer.dispose();
                    }
                    startAutoHideTimer();
                }
            }
        });
        ImageView backIv = (ImageView) rootView.findViewById(R.id.back_iv);
        ViewUtils.expandTouchArea(backIv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        customerServiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModuleRouter.getService(ShopService.class).showServiceWindow(getContext());
            }
        });

        // Created in code and kept hidden until bindPlayback or a restart gives it a vid. It is
        // centred, and also aligned left when LayoutDirectionUtils.hasNotch reports true for the
        // content area.
        replayView = new ReplayPlayerView(getContext());
        replayView.setId(View.generateViewId());
        replayView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        if (LayoutDirectionUtils.hasNotch(contentLayout)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        contentLayout.addView(replayView, params);
        replayView.setSeekBarListener(new ClassLiveReplayView.SeekCallback() {
            @Override
            public void onSeek(long start) {
                // Seek positions go to the model rather than straight to the player.
                replayModel.seekTo(start);
            }
        });
        replayView.setClassReplayListener(new ReplayPlayerView.ReplayPlayerListener() {
            @Override
            public void onPrepared() {
                // Enables the control in its pause state. performClick then runs the player's tap
                // handler below, which toggles the title bar and control button.
                isPlaying = true;
                controlButton.setImageResource(R.drawable.teach_replay_pause);
                controlButton.setEnabled(true);
                replayView.performClick();
            }

            @Override
            public void onCompleted() {
                // Leaves the control visible and enabled with the play icon, and sets isReplayEnd
                // so the next tap restarts.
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
                // Each tap toggles the title bar and control button. Showing them starts the
                // three-second auto-hide; hiding them cancels it.
                if (titleBar.getVisibility() == View.VISIBLE) {
                    if (autoHideTimer != null && !autoHideTimer.isDisposed()) {
                        autoHideTimer.dispose();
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
        // Reads the class id and lecture title from the host intent. The title is applied only
        // when non-empty.
        classId = hostActivity.getIntent().getStringExtra("class_id");
        String lectureTitle = hostActivity.getIntent().getStringExtra("lecture_title");
        if (!TextUtils.isEmpty(lectureTitle)) {
            titleText.setText(lectureTitle);
        }
        replayModel = new ReplayModel();
        // These callbacks are not assumed to arrive on the main thread, so most UI work is posted
        // to the player or to the host's UI thread. onRecordAudio and onCloseRecordAudio call the
        // player directly on the calling thread.
        replayModel.setListener(new HaveClassModel.PlaybackListener() {
            @Override
            public void onPpt(final Uri uri) {
                // Skipped when the host activity is gone.
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            replayView.setPptImage(uri);
                        }
                    });
                }
            }

            @Override
            public void onPlayVideo(final String videoKey, final boolean loop, final String playType, final VideoSource.VideoSourceType callback) {
                com.bytedance.common.utility.h.b(TAG, "playVideo..." + videoKey + "," + loop + "," + playType);
                // Busy-waits until the player is ready for the next video
                while (replayView.isAnimating()) {
                    com.bytedance.common.utility.h.b(TAG, "playVideo waiting");
                }
                // Marked before the post, so a following onPlayVideo call loops above until
                // isAnimating reports false again.
                replayView.markAnimating();
                replayView.post(new Runnable() {
                    @Override
                    public void run() {
                        replayView.playVideo(videoKey, loop, playType, callback);
                    }
                });
            }

            @Override
            public void onStart() {
                // Shows the loading view and arms the 60-second timeout. Unless onInstruction or
                // resetLoading cancels it first, the loading view is dismissed and the network
                // error dialog opens.
                replayView.post(new Runnable() {
                    @Override
                    public void run() {
                        resetLoading();
                        showLoading(getResources().getString(R.string.loading_error));
                        // Observable.empty() completes at once, so with delay the doOnComplete
                        // action runs 60 seconds later on the main thread.
                        retryTimer = Observable.empty().delay(60L, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnComplete(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        dismissLoading();
                                        showNetworkError();
                                    }
                                }).subscribe();
                    }
                });
            }

            @Override
            public void onSubtitle(final String content, final String style, final String playType) {
                replayView.post(new Runnable() {
                    @Override
                    public void run() {
                        replayView.showSubtitle(content, style, playType);
                    }
                });
            }

            @Override
            public void onCloseSubtitle(final String closeId) {
                replayView.post(new Runnable() {
                    @Override
                    public void run() {
                        replayView.closeBlackBoard(closeId);
                    }
                });
            }

            @Override
            public void onEffect(String effectKey) {

            }

            @Override
            public void onShowExercise(final String questionId, final String url) {
                if (hostActivity != null) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadExercise(questionId, url);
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
                            hideExercise();
                        }
                    });
                }
            }

            @Override
            public void onPrepareExercise(String questionId, String url) {

            }

            @Override
            public void onTips(String tipType, String tip) {

            }

            @Override
            public void onRecordAudio(String videoId, String videoKey, int countdown) {
                // Runs on the calling thread; this callback does not post to the player.
                replayView.recordAudio(videoId, videoKey);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onCloseRecordAudio() {
                replayView.onHidden();
            }

            @Override
            public void onCloseEffect() {

            }

            @Override
            public void onInstruction() {
                replayView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any instruction cancels the loading view and the timeout armed by
                        // onStart.
                        resetLoading();
                    }
                });
            }

            @Override
            public void onCommand(long classId, String cmd) {

            }

            @Override
            public void onCommandTimed(long classId, final String cmd, final int score, final long cost) {
                // A reward command is posted at once and never waits on lock. Every other command
                // first blocks the calling thread until no score or reward overlay is showing.
                if ("reward".equalsIgnoreCase(cmd)) {
                    replayView.post(new Runnable() {
                        @Override
                        public void run() {
                            getRewardModel().playDiamond();
                            replayView.playAwardAtTime(cost);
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
                    // ahead. Only a type that shows an overlay sets it.
                    rewardShowing = "total_score".equalsIgnoreCase(cmd) || "total_reward".equalsIgnoreCase(cmd);
                    // Example: for cmd total_score with score 3, rewardShowing becomes true and
                    // showScoreAnimation(3) runs on the UI thread; its end callback clears the
                    // flag and wakes the waiters. Any other command only waits, then sets
                    // rewardShowing to false.
                    if ("total_score".equalsIgnoreCase(cmd)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showScoreAnimation(score);
                            }
                        });
                    } else if ("total_reward".equalsIgnoreCase(cmd)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showRewardPopup(score);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFeedbackVideo(String style, String vid, final int starCount, final int gemCount, final int duration, final int feedbackType, final TTVideoEngine ttVideoEngine) {
                replayView.post(new Runnable() {
                    @Override
                    public void run() {
                        replayView.showAward(starCount, gemCount, duration, feedbackType, ttVideoEngine);
                    }
                });
            }
        });
        // The model reads the player's position and seeks it through this control. Its pause also
        // hides any open exercise.
        replayModel.setPlaybackClock(new ReplayModel.ReplayControl() {
            @Override
            public long getTime() {
                return replayView.getCurrentPosition();
            }

            @Override
            public void setTime(long timeMs) {
                replayView.seekTo(timeMs);
            }

            @Override
            public void pause() {
                replayView.pauseVideo();
                hideExercise();
            }
        });
        // Added as an observer so the model receives this fragment's lifecycle events.
        getLifecycle().addObserver(replayModel);
        // With j.a_2.WIFI the data loads now. With another live connection the traffic dialog asks
        // first. With no connection nothing loads until the listener sees a connect.
        if (j.e(AppContext.getInstance()) == j.a_2.WIFI) {
            loadPlaybackData();
        } else if (NetworkStatus.isConnected()) {
            showTrafficTipDialog();
        }
        // Creates the reward model now rather than at the first score or reward.
        getRewardModel();
    }

    /**
     * Close finishes the host activity. The other button marks the user as warned, dismisses the
     * dialog and starts the playback load.
     */
    private void showTrafficTipDialog() {
        trafficDialog = new TeachTipDialog();
        trafficDialog.setContentText("你正在使用流量观看,\n已为你暂停");
        trafficDialog.setCloseText("退出播放");
        trafficDialog.setExitText("继续播放");
        trafficDialog.setListener(new TeachTipDialog.TipDialogListener() {
            @Override
            public void onCloseClick() {
                if (hostActivity != null) {
                    hostActivity.finish();
                }
            }

            @Override
            public void onExitClick() {
                mobileDataWarned = true;
                trafficDialog.dismissAllowingStateLoss();
                loadPlaybackData();
            }
        });
        trafficDialog.show(getFragmentManager(), "traffic_tip");
    }

    private void loadPlaybackData() {
        // playbackLoading lets only one fetch run at a time. It stays set after a success, so
        // later calls do nothing; only onError clears it.
        if (playbackLoading) {
            return;
        }
        playbackLoading = true;
        PlaybackProvider.getInstance().fetchPlayback(classId, new ProviderCallback<PlaybackData>() {
            @Override
            public void onSuccess(final PlaybackData data) {
                // A null result or an error leaves the player hidden; an error clears
                // playbackLoading so a later call can retry.
                if (data != null) {
                    replayModel.load(data);
                    bindPlayback(data);
                }
            }

            @Override
            public void onError(Throwable t) {
                playbackLoading = false;
            }
        });
    }

    private void bindPlayback(PlaybackData data) {
        // Shows the player with the playback vid. setFacePoints is posted, so it runs on the
        // view's queue after that.
        replayView.setVisibility(View.VISIBLE);
        replayView.setReplayVid(data.getVid());
        replayView.post(new Runnable() {
            @Override
            public void run() {
                replayView.setFacePoints(data.getFacePoints());
            }
        });
    }

    /**
     * Close finishes the host activity. Retry dismisses the dialog and restarts the loading view
     * with a fresh 60-second timeout, which reopens this dialog if nothing cancels it first.
     */
    public void showNetworkError() {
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
                resetLoading();
                showLoading(getResources().getString(R.string.loading_error));
                retryTimer = Observable.empty().delay(60, java.util.concurrent.TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                dismissLoading();
                                showNetworkError();
                            }
                        }).subscribe();
            }
        });
        dialog.show(getFragmentManager(), "network_error_dialog");
    }

    /**
     * Dismisses the loading view and disposes any pending timeout, so that timeout cannot open the
     * error dialog later.
     */
    private void resetLoading() {
        dismissLoading();
        if (retryTimer != null && !retryTimer.isDisposed()) {
            retryTimer.dispose();
            retryTimer = null;
        }
    }

    private void loadExercise(String filter, String url) {
        // Returns only when both url and filter are empty. Otherwise "&record=1" is appended to
        // url; for example, q?id=5 becomes q?id=5&record=1.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(filter)) {
            return;
        }
        final String postUrl = url + "&record=1";
        exerciseLoadStartTime = SystemClock.uptimeMillis();
        // The exercise view is built and added on first use, then reused for every later exercise.
        if (exerciseView == null) {
            exerciseView = new ExerciseView(getContext());
            exerciseView.setReplay(true);
            exerciseView.setListener(new ExerciseView.ExerciseListener() {
                @Override
                public void onPageFinished(String loadedUrl) {
                    // Reports the load time once, for the first exercise url
                    if (exerciseLoadStartTime != 0 && loadedUrl.contains(url)) {
                        LectureFlagStore.reportDetailLaunch("exercise_load", SystemClock.uptimeMillis() - exerciseLoadStartTime);
                        exerciseLoadStartTime = 0;
                    }
                }

                @Override
                public void onPageError(String url, String errorMessage) {
                }
            });
            contentLayout.addView(exerciseView);
        }
        exerciseView.setWebviewEnabled(false);
        exerciseView.loadUrl(postUrl);
        exerciseView.setVisibility(View.VISIBLE);
    }

    private void hideExercise() {
        if (exerciseView != null) {
            // Loads about:blank before hiding, so the previous exercise page is gone when the view
            // is shown again.
            exerciseView.loadUrl("about:blank");
            exerciseView.setVisibility(View.GONE);
        }
    }

    private ScoreRewardModel getRewardModel() {
        // Created lazily. onDestroy releases it only if it exists.
        if (rewardModel == null) {
            rewardModel = new ScoreRewardModel();
        }
        return rewardModel;
    }

    private void showScoreAnimation(int score) {
        // Reuses scoreView if present; otherwise a new centred one is added to rootView.
        if (scoreView == null) {
            scoreView = new RatingView(getContext());
            RelativeLayout.LayoutParams scoreParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            scoreParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootView.addView(scoreView, scoreParams);
        }
        getRewardModel().playScore();
        scoreView.showRating(score, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the view, then clears rewardShowing under lock and wakes the threads
                // waiting in onCommandTimed.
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
        // A new TotalScoreView is added for each total_reward command. It is removed once its
        // repeats finish.
        final TotalScoreView totalScoreView = new TotalScoreView(getContext());
        rootView.addView(totalScoreView);
        totalScoreView.setTotalGems(gems, new RepeatAnimatorListener() {
            @Override
            public void onRepeatsFinished() {
                // The flag is cleared and the waiters woken before the view is removed.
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
        getRewardModel().playDiamondEnd();
    }

    private void startAutoHideTimer() {
        // Replacing any running countdown means only the latest call's three seconds count.
        // Without subscribeOn, the delay runs on RxJava's default computation scheduler before
        // switching to the main thread.
        if (autoHideTimer != null && !autoHideTimer.isDisposed()) {
            autoHideTimer.dispose();
        }
        autoHideTimer = Observable.empty().delay(3000L, java.util.concurrent.TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        titleBar.setVisibility(View.GONE);
                        controlButton.setVisibility(View.GONE);
                    }
                }).subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused on leaving and resumed on return only when the user had not paused
        // it.
        if (!userPaused) {
            replayView.pauseAll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!userPaused) {
            replayView.resumeAll();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the player, disposes the loading timeout and the auto-hide timer, and
        // unregisters the network listener. It also releases the exercise view and reward model
        // when they were created.
        super.onDestroy();
        replayView.release();
        resetLoading();
        NetworkStatus.removeListener(networkListener);
        if (autoHideTimer != null && !autoHideTimer.isDisposed()) {
            autoHideTimer.dispose();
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
