/*
 * Hosts the layers of a lesson screen in one ConstraintLayout: a slide container, a live camera
 * view, a video player, a blackboard, a teacher animation, a reward panel, a mic tip and a
 * countdown progress bar. Callers drive it through playVideo, showBlackBoardText, closeBlackBoard
 * and showTimedTip. These move the video or the blackboard between a small slot and a full state
 * by scaling and translating it, or swap the two with a two-half flip. The flags videoFullState,
 * blackBoardFullState, blackBoardShown and animating are shared by all these paths and decide
 * which layers are visible, while offsetX, offsetY and scaleRatio keep the last full-state
 * transform so that the shrink can undo it. Video engine events start a 50 ms progress ticker and
 * report errors, and a main-looper handler plays timed gem steps on the live view.
 */
package com.edu.android.aikid.teach.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.MainThread;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.common.utility.DisplayUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.h;
import com.bytedance.livestream.Livestream;
import com.edu.android.aikid.teach.R;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.image.ImageCallbacks;
import com.edu.android.common.prefs.PreferenceStore;
import com.edu.android.common.utils.EventLogger;
import com.edu.android.common.widget.TextureVideoView;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.VideoEngineListener;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onMeasure lays the children out in a 2:1 box, but the full-state geometry below uses the raw
 * spec sizes kept in measuredWidth and measuredHeight.
 */
public class VideoSource extends ConstraintLayout {
    private static final String TAG = "k";

    private LiveView liveView;
    private BlackBoardView blackBoard;
    private FrameLayout teacher_anim_container;
    private LottieAnimationView teacher_anim;
    private PPTContainer pptContainer;
    private ProgressBar progressBar;
    private MicVolumeView floatingTipView;
    private RewardStarView rewardView;

    private ConstraintSet progressConstraints = new ConstraintSet();
    private ConstraintSet idleConstraints = new ConstraintSet();

    /**
     * The last full-state transform, written on every grow of the video or the blackboard; both
     * paths share these three fields, and the shrink translates by -offsetX/-offsetY and scales
     * back to 1.
     */
    private float scaleRatio;
    private float offsetX;
    private float offsetY;
    private TextureVideoView videoView;
    /**
     * Raw width and height of the last onMeasure spec, before the 2:1 clamp; -1 until the first
     * measure pass.
     */
    private int measuredWidth = -1;
    private int measuredHeight = -1;
    /**
     * True from the start of a video grow until a later non-full playVideo shrinks it; it hides
     * the face tip path in onVolumeChanged and picks the tip layout in showTimedTip.
     */
    private volatile boolean videoFullState = false;
    /**
     * Set by flipViews and markAnimating, and cleared when a grow, shrink or flip ends or is
     * cancelled, or when a toggle takes a path with no animation; closeBlackBoard reads it to
     * decide whether to skip the flip.
     */
    private volatile boolean animating = false;
    /**
     * Whether the blackboard is the view meant to be seen; the toggle and close paths check it so
     * that repeated calls do not reopen or re-flip the board.
     */
    private boolean blackBoardShown = false;
    private volatile boolean blackBoardFullState = false;
    private LottieAnimationView awardAnimation;

    /**
     * Subscription of the progress ticker; null before the first prepare and after
     * cancelProgressTicker.
     */
    private Disposable tickDisposable;
    /**
     * Height of the 2:1 content box from onMeasure; the full-state progress bar is shifted by half
     * the gap between this and measuredHeight.
     */
    private int contentOffset;
    private View faceEffectTip;
    /**
     * Read once in initView from app prefs with a default of true; when false, both sticker
     * methods do nothing.
     */
    private boolean faceEffectEnabled;
    /**
     * Edge flag for face tracking: it flips only when the face signal crosses between >0 and <=0,
     * so the tip is posted once per change rather than once per callback.
     */
    private volatile boolean faceLost;
    /**
     * True between startStickerEffect and stopStickerEffect; the runnables posted by
     * onVolumeChanged check it again, so a post that lands after a stop does nothing.
     */
    private volatile boolean faceTracking;
    private String stickerId;
    private long lessonId;
    private long epochId;
    private String classId;
    /**
     * Uptime in ms at which the face-lost tip appeared; 0 means no open interval, so
     * reportFaceLost logs nothing.
     */
    private long faceLostStartTime;

    /**
     * Receiver passed to playVideo: it gets the codes listed below from videoEngineListener, and
     * the video time from the progress ticker.
     */
    public interface VideoSourceType {
        /**
         * 0 播放结束
         * -1 播放错误
         * -2 播放出现异常
         */
        void onPlayStateChanged(int code);

        /**
         * Called every 50 ms from an RxJava scheduler thread, not the main thread, with the time
         * clamped to at least 0.
         */
        void onPlayProgress(long value);
    }

    /**
     * Sink for class-level state: slide load failures from initView, live stream start, failure
     * and reconnect from the LiveView listener, and video load state and errors from
     * videoEngineListener.
     */
    public interface HaveClassListener {

        /**********************************************************************
         *
         *                           PPT相关错误
         *
         ***********************************************************************/
        void onPptError(String msg);


        /**********************************************************************
         *
         *                           直播相关错误
         *
         ***********************************************************************/
        void onLiveStarted();
        /**
         * Receives the code from LiveView's onStreamEnd unchanged.
         */
        void onLiveFailed(int code);
        void onLiveReconnected();

        /**********************************************************************
         *
         *                         视频相关错误
         *
         ***********************************************************************/
        void onVideoLoadState(String vid, int loadState);

        /**
         * @param msg 错误详情
         */
        void onVideoError(String msg);

    }

    /**
     * With only this constructor, the view cannot be inflated from a layout file, which needs a
     * (Context, AttributeSet) constructor, so it is created in code.
     */
    public VideoSource(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Inflates the layout into this view, wires the listeners, then adds the progress bar and the
     * reward panel in code; View.generateViewId needs API 17, which is the target given here.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void initView(Context context) {
        // Children are not clipped, so a video or blackboard scaled past its slot in the full
        // state can draw over the whole view.
        setClipChildren(false);
        setClipToPadding(false);
        inflate(getContext(), R.layout.teach_view_have_class_layout, this);
        pptContainer = findViewById(R.id.ppt_container);
        liveView = findViewById(R.id.live_view);
        // These callbacks call haveClassListener with no null check, so setHaveClassListener must
        // run before the stream reports any event.
        liveView.setListener(new LiveView.LiveListener() {
            @Override
            public void onStreamStart() {
                haveClassListener.onLiveStarted();
            }

            @Override
            public void onStreamEnd(int code) {
                haveClassListener.onLiveFailed(code);
            }

            @Override
            public void onReconnected() {
                haveClassListener.onLiveReconnected();
            }

            // onVolumeChanged reads a value >0 as a face present and <=0 as a face lost.
            @Override
            public void onFaceData(int volume) {
                onVolumeChanged(volume);
            }
        });
        faceEffectTip = findViewById(R.id.face_effect_tip);
        videoView = findViewById(R.id.video_view);
        videoView.setVideoEngineListener(videoEngineListener);
        teacher_anim_container = findViewById(R.id.teacher_anim_container);

        teacher_anim = findViewById(R.id.teacher_anim);
        blackBoard = findViewById(R.id.black_board);
        // Each audio level goes to the blackboard and, while a mic tip exists, to its meter.
        liveView.setAudioVolumeListener(new Livestream.IAudioVolumeListener() {
            @Override
            public void onVolumeCallback(double v) {
                blackBoard.setVolume((float) v);
                if (floatingTipView != null) {
                    floatingTipView.updateVolume((float) v);
                }
            }
        });
        // The bar is added hidden and has no constraints of its own until showTimedTip places it.
        progressBar = getProgressBar();
        progressBar.setId(View.generateViewId());
        progressBar.setVisibility(GONE);
        addView(progressBar);


        rewardView = new RewardStarView(context);
        rewardView.setId(View.generateViewId());
        // 214x252 dp panel; connecting all four sides to id 0 (ConstraintSet.PARENT_ID) centres it
        // in this view, and it stays gone until setRewardStar.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams((int)DisplayUtils.dpToPx(context, 214), (int)DisplayUtils.dpToPx(context, 252));
        addView(rewardView, lp);
        ConstraintSet cs = new ConstraintSet();
        cs.clone(this);
        cs.connect(rewardView.getId(), ConstraintSet.LEFT,0, ConstraintSet.LEFT);
        cs.connect(rewardView.getId(), ConstraintSet.BOTTOM,0, ConstraintSet.BOTTOM);
        cs.connect(rewardView.getId(), ConstraintSet.RIGHT,0, ConstraintSet.RIGHT);
        cs.connect(rewardView.getId(), ConstraintSet.TOP,0, ConstraintSet.TOP);
        cs.applyTo(this);
        rewardView.setVisibility(GONE);
        // On success the slide loading state is hidden; on failure the uri and message go to
        // haveClassListener if one is set; progress is ignored.
        pptContainer.getPPTView().setLoadListener(true, new ImageCallbacks.ImageListener() {
            @Override
            public void onImageSet(com.facebook.imagepipeline.image.ImageInfo imageInfo) {
                pptContainer.hideLoading();
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (haveClassListener != null){
                    haveClassListener.onPptError("uri: " + pptContainer.getPPTView().getUri() + " error_msg: " + throwable.getMessage());
                }
            }

            @Override
            public void onProgress(int i) {
            }
        });
        faceEffectEnabled = PreferenceStore.getAppPrefs(getContext()).getBoolean("face_effect_switch",true);
        awardAnimation = findViewById(R.id.award_animation);
        // The live view's gem is hidden as soon as the award animation starts, so the two do not
        // show at once.
        awardAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                liveView.hideJewel();
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Two streams on the music stream; the cue loaded here is played by showTimedTip.
        // SoundPool.load is asynchronous, so soundId becomes playable only once loading finishes.
        soundPool = new SoundPool(2,AudioManager.STREAM_MUSIC,0);
        soundId = soundPool.load(AppContext.getInstance(), R.raw.di,1);
    }

    /**
     * Called from onFirstRender, so the teacher animation covers the slot only until the first
     * video frame renders.
     */
    public void hideTeacherAnim(){
        teacher_anim.cancelAnimation();
        teacher_anim_container.setVisibility(GONE);
    }

    /**
     * Ticks every 50 ms and drops ticks the consumer cannot keep up with. onPrepared cancels any
     * running ticker before calling this, so a new prepare replaces the old ticker instead of
     * adding a second one.
     */
    private void startProgressTicker() {
        tickDisposable = Flowable.interval(50, TimeUnit.MILLISECONDS).onBackpressureDrop()
                .subscribeOn(Schedulers.io()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {

                if (progressListener != null) {
                    long value = videoView.getCurrentTime();
                    progressListener.onPlayProgress(Math.max(0, value));
                }
            }
        });
    }

    /**
     * Uses INVISIBLE rather than GONE, so the award view keeps its place in the constraint layout
     * while hidden.
     */
    private void setAwardAnimationVisivable(boolean visivable){
        if (awardAnimation != null){
            if (visivable){
                awardAnimation.setVisibility(VISIBLE);
            }else {
                awardAnimation.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Restarts the award animation and queues gem steps on uiHandler. What 0 at 300 ms measures
     * the gem; whats 1, 3, 5 at 560, 800 and 1040 ms enlarge it; whats 2, 4, 6 at 680, 920 and
     * 1160 ms restore it, so it pulses three times. Then volume messages of what -1 each add one
     * gem, spread from 500 ms: for volume 4, step = 125 and they fire at 500, 625, 750 and 875 ms.
     */
    public void scheduleTipMessages(int volume){
        awardAnimation.cancelAnimation();
        awardAnimation.playAnimation();
        uiHandler.sendEmptyMessageDelayed(0,300);
        uiHandler.sendEmptyMessageDelayed(1,300+260);
        uiHandler.sendEmptyMessageDelayed(2,300+380);
        uiHandler.sendEmptyMessageDelayed(3,300+500);

        uiHandler.sendEmptyMessageDelayed(4,300+620);
        uiHandler.sendEmptyMessageDelayed(5,300+740);
        uiHandler.sendEmptyMessageDelayed(6,300+860);
        if (volume > 0){
            // Integer division: any volume over 500 gives a step of 0, so every add-gem message
            // fires together at 500 ms; a volume of 0 or less queues none.
            int step = 500 / volume;
            for (int i = 0; i < volume; i++) {
                uiHandler.sendEmptyMessageDelayed(-1,500+step*i);
            }
        }
    }

    /**
     * Removes every what that scheduleTipMessages queues, -1 through 6; onPause and release call
     * it so that no gem step runs on a paused or leaving screen.
     */
    private void cancelTipMessages(){
        uiHandler.removeMessages(-1);
        uiHandler.removeMessages(0);
        uiHandler.removeMessages(1);
        uiHandler.removeMessages(2);
        uiHandler.removeMessages(3);
        uiHandler.removeMessages(4);
        uiHandler.removeMessages(5);
        uiHandler.removeMessages(6);
    }

    /**
     * Does nothing when no ticker was started or it is already disposed.
     */
    private void cancelProgressTicker() {
        if (tickDisposable != null && !tickDisposable.isDisposed()) {
            tickDisposable.dispose();
            tickDisposable = null;
        }
    }

    @MainThread
    public void updatePptUri(Uri uri) {
        Logger.e(TAG, "updatePPT.." + uri);
        pptContainer.setPPTUri(uri);
    }

    /**
     * Mode given to playVideo before the first frame rendered; onFirstRender applies it once.
     */
    private String pendingMode;

    /**
     * Acts on the first render start only. Until then the video keeps its small slot and the
     * teacher animation stays up; after that, firstPlay is false and playVideo applies its mode at
     * once.
     */
    private void onFirstRender() {
        if (firstPlay) {
            hideTeacherAnim();
            toggleVideoFullScreen(pendingMode);
            firstPlay = false;
        }
    }

    /**
     * "full" in any letter case grows the video to the full area over 400 ms; any other value,
     * null included, shrinks it back, or only restores the small layout when it is not full.
     */
    private void toggleVideoFullScreen(final String videoMode) {
        if ("full".equalsIgnoreCase(videoMode)) {

            // Already full: a repeat call only fixes visibility and clears animating, with no
            // second scale, so the saved offsets stay valid for the shrink.
            if (videoFullState) {    //已经处于全屏状态，就直接展示，不做播放
                h.c(TAG, "playVideo already full state, and isBlackboardShow=" + blackBoardShown);
                if (blackBoardShown) {    //会和白板全屏播放 产生重叠，这里强制关闭
                    blackBoard.setVisibility(INVISIBLE);
                    blackBoardShown = false;
                    videoView.setVisibility(VISIBLE);
                    setAwardAnimationVisivable(false);
                }
                pptContainer.setVisibility(INVISIBLE);
                liveView.setVisibility(INVISIBLE);
                animating = false;
                return;
            } else {
                // The blackboard is hidden before the grow, because both views would otherwise
                // fill the same area.
                if (blackBoardShown) {    //会和白板全屏播放 产生重叠，这里强制关闭
                    blackBoard.setVisibility(INVISIBLE);
                    blackBoardShown = false;
                    videoView.setVisibility(VISIBLE);
                }
            }
            videoFullState = true;
            // Moves the video's centre to the centre of the raw measured area and scales it about
            // its own centre to the full height. Example: measured 1600x800, video 400x200 at left
            // 1000, top 100, in a view at 0,0: offsetX = 800-0-1000-200 = -400, offsetY =
            // 400-0-100-100 = 200, scale = 800/200 = 4.
            int scaledWidth = measuredWidth / 2;
            int scaledHeight = measuredHeight / 2 ;

            int unscaledWidth = videoView.getWidth() ;
            int unscaledHeight = videoView.getHeight();

            offsetX = scaledWidth - getLeft() - videoView.getLeft() - unscaledWidth / 2;
            offsetY = scaledHeight - getTop() - videoView.getTop() - unscaledHeight / 2;

            // Needs the video to be laid out; a height of 0 makes the float ratio infinite.
            scaleRatio = (float) measuredHeight / unscaledHeight;
            ViewPropertyAnimator translationXBy = videoView.animate().scaleX(scaleRatio).scaleY(scaleRatio).translationXBy(offsetX).translationYBy(offsetY).setDuration(400);
            translationXBy.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                // The other layers are hidden only after the grow ends, so they stay visible
                // behind the video during the 400 ms.
                @Override
                public void onAnimationEnd(Animator animation) {
                    pptContainer.setVisibility(INVISIBLE);
                    liveView.setVisibility(INVISIBLE);
                    faceEffectTip.setVisibility(GONE);
                    setAwardAnimationVisivable(false);
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            translationXBy.start();
        } else { //进入小屏模式
            // Shrink: the layers come back first, then the video is animated by the negated
            // offsets to scale 1, back to its slot.
            if ( videoFullState) {
                pptContainer.setVisibility(VISIBLE);
                setAwardAnimationVisivable(true);
                liveView.setVisibility(VISIBLE);
                // The face tip comes back only if the face was still lost when the video went
                // full.
                if (faceLost){
                    faceEffectTip.setVisibility(VISIBLE);
                }
                videoFullState = false;
                videoView.setVisibility(VISIBLE);
                ViewPropertyAnimator translationXBy = videoView.animate().scaleX(1).scaleY(1).translationXBy(-offsetX).translationYBy(-offsetY).setDuration(400);
                translationXBy.setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                translationXBy.start();
            } else {
                // The video was already small, so the layers are just restored, with no animation.
                blackBoard.setVisibility(INVISIBLE);    //防止重叠
                blackBoardShown = false;
                videoView.setVisibility(VISIBLE);
                pptContainer.setVisibility(VISIBLE);
                setAwardAnimationVisivable(true);
                liveView.setVisibility(VISIBLE);

                // Only an INVISIBLE tip is raised; a tip set GONE by the grow or by the sticker
                // methods stays hidden.
                if (faceEffectTip.getVisibility() == INVISIBLE){
                    faceEffectTip.setVisibility(VISIBLE);
                }
                animating = false;
            }
        }
    }

    /**
     * Same shape as toggleVideoFullScreen, but for the blackboard, whose full state is tracked
     * separately in blackBoardFullState.
     */
    private void toggleBlackBoard(String mode) {
        if ("full".equalsIgnoreCase(mode)) { //进入全屏状态
            if (blackBoardFullState) {   //已经处于全屏状态
                h.c(TAG, "onShowBlackBoard already full state, and isBlackboardShow=" + blackBoardShown);
                // Already full and shown: it returns without clearing animating, so a board closed
                // and reopened in between is not shown twice.
                if (blackBoardShown) {    //防止白板打开时调用canclesubtitle关闭了白板，又打开
                    return;
                }
                blackBoard.setVisibility(VISIBLE);
                pptContainer.setVisibility(INVISIBLE);
                liveView.setVisibility(INVISIBLE);
                faceEffectTip.setVisibility(INVISIBLE);
                setAwardAnimationVisivable(false);
                blackBoardShown = true;
                videoView.setVisibility(INVISIBLE);
                animating = false;
                return;
            } else {
                // Growing from the small state swaps video for board at once, with no flip.
                videoView.setVisibility(INVISIBLE);
                blackBoard.setVisibility(VISIBLE);

            }
            blackBoardFullState = true;
            blackBoardShown = true;
            // Same centring and height-fit geometry as the video grow, measured on the
            // blackboard's own size.
            int scaledWidth = measuredWidth / 2;
            int scaledHeight = measuredHeight / 2 ;

            int unscaledWidth = blackBoard.getWidth();
            int unscaledHeight = blackBoard.getHeight();

            offsetX = scaledWidth - getLeft() - blackBoard.getLeft() - unscaledWidth / 2;
            offsetY = scaledHeight - getTop() - blackBoard.getTop() - unscaledHeight / 2;

            scaleRatio = (float) measuredHeight / unscaledHeight;
            ViewPropertyAnimator translationXBy = blackBoard.animate().scaleX(scaleRatio).scaleY(scaleRatio).translationXBy(offsetX).translationYBy(offsetY).setDuration(400);
            translationXBy.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    pptContainer.setVisibility(INVISIBLE);
                    liveView.setVisibility(INVISIBLE);
                    faceEffectTip.setVisibility(GONE);
                    setAwardAnimationVisivable(false);
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            translationXBy.start();

        } else { //进入小屏模式

            if (blackBoardFullState) {

                blackBoard.setVisibility(VISIBLE);
                blackBoardShown = true;
                pptContainer.setVisibility(VISIBLE);
                // The board stays the shown view after the shrink, so the video remains hidden.
                videoView.setVisibility(INVISIBLE);
                setAwardAnimationVisivable(true);
                liveView.setVisibility(VISIBLE);
                if (faceLost){
                    faceEffectTip.setVisibility(VISIBLE);
                }
                blackBoardFullState = false;
                ViewPropertyAnimator translationXBy = blackBoard.animate().scaleX(1).scaleY(1).translationXBy(-offsetX).translationYBy(-offsetY).setDuration(400);
                translationXBy.setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                translationXBy.start();
            } else { // 小屏状态下 直接显示白板

                //防止全部过程中、字幕关闭未关闭的情况下，再次调用onShowBlackBoard
                if (blackBoardShown) {
                    return;
                }
                // Small state and board not yet shown: the layers are restored, then the board
                // replaces the video.
                blackBoardShown = true;
                pptContainer.setVisibility(VISIBLE);
                setAwardAnimationVisivable(true);
                liveView.setVisibility(VISIBLE);
                if (faceEffectTip.getVisibility() == INVISIBLE){
                    faceEffectTip.setVisibility(VISIBLE);
                }
                // In this branch blackBoardFullState is false, so the flip runs only when the
                // video is small too; with the video full, the board is swapped in without
                // animation.
                if (videoFullState == blackBoardFullState){ //动画实现
                    flipViews(videoView,blackBoard,200);
                }else {
                    videoView.setVisibility(INVISIBLE);
                    blackBoard.setVisibility(VISIBLE);
                    animating = false;
                }
            }
        }
    }

    /**
     * Replaced by every playVideo, so ticks and end or error codes always go to the listener of
     * the video that played last.
     */
    private VideoSourceType progressListener;

    @MainThread
    public void playVideo(String vid, boolean isLoop, String videoMode, VideoSourceType listener) {
        progressListener = listener;
        h.c(TAG, "playVideo.." + vid + "isLoop =" + isLoop);
        currentVid = vid;
        videoView.setVid(vid);
        videoView.setLooping(isLoop);
        videoView.play();

        if (firstPlay) {
            pendingMode = videoMode;
        } else {
            toggleVideoFullScreen(videoMode);
        }
        // With the project-mode speed_up pref on, the player seeks to the end 3 s after the start;
        // the seek runs on the UI thread through postDelayed.
        boolean speedUp = PreferenceStore.getProjectModePrefs(getContext())
                .getBoolean("speed_up", false);
        if (speedUp) {
            videoView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.seekToEnd();
                }
            },3000);
        }
        Logger.e(TAG, "playVideo...=" + videoMode + "," + videoFullState + "," + animating);
    }

    /**
     * The style argument is not used; playType picks between the full and small blackboard paths.
     */
    @MainThread
    public void showBlackBoardText(String content, String style, String playType) {
        blackBoard.setContent(content);
        toggleBlackBoard(playType);
    }

    /**
     * A positive duration, in seconds, plays the cue sound and shows the mic tip with a countdown
     * bar. Zero or less only resets the blackboard replay. The audio report below is sent only
     * when videoKey matches the video now playing.
     */
    public void showTimedTip(String videoId,String videoKey,int duration){
        if (duration > 0){
            soundPool.play(soundId,1f,1f,0,0,1f);
            int size = duration*1000 / 100;
            // Runs later on the UI thread, so the full flags are read when the runnable runs, not
            // when showTimedTip is called.
            post(new Runnable() {
                @Override
                public void run() {
                    // Neither layer full: the tip and the bar are pinned to the slide container's
                    // bottom-right corner and bottom edge; otherwise to this view's own edges.
                    if (!videoFullState && !blackBoardFullState){
                        floatingTipView = new MicVolumeView(getContext());
                        floatingTipView.setId(View.generateViewId());
                        // Index 1 puts the tip just above the first child and under the rest.
                        addView(floatingTipView,1);
                        ConstraintSet cs = new ConstraintSet();
                        cs.clone(VideoSource.this);
                        cs.constrainWidth(floatingTipView.getId(), (int) DisplayUtils.dpToPx(getContext(), 104));
                        cs.constrainHeight(floatingTipView.getId(), (int) DisplayUtils.dpToPx(getContext(), 110));
                        cs.connect(floatingTipView.getId(),ConstraintSet.BOTTOM,pptContainer.getId(),ConstraintSet.BOTTOM);
                        cs.connect(floatingTipView.getId(),ConstraintSet.RIGHT,pptContainer.getId(),ConstraintSet.RIGHT);
                        cs.applyTo(VideoSource.this);
                        slideInTip(floatingTipView);
                        // progressConstraints is cloned here so that it holds the whole layout as
                        // it is now, with the bar's new constraints added.
                        progressConstraints.clone(VideoSource.this);
                        progressConstraints.setMargin(progressBar.getId(), ConstraintSet.LEFT, 0);
                        progressConstraints.setMargin(progressBar.getId(), ConstraintSet.RIGHT, 0);
                        // Width 0 with left and right both connected means match constraints, so
                        // the bar spans the container's width.
                        progressConstraints.constrainWidth(progressBar.getId(),0);
                        progressConstraints.constrainHeight(progressBar.getId(), (int) DisplayUtils.dpToPx(getContext(), 3));
                        progressConstraints.connect(progressBar.getId(),ConstraintSet.LEFT,pptContainer.getId(),ConstraintSet.LEFT);
                        progressConstraints.connect(progressBar.getId(),ConstraintSet.BOTTOM,pptContainer.getId(),ConstraintSet.BOTTOM);
                        progressConstraints.connect(progressBar.getId(),ConstraintSet.RIGHT,pptContainer.getId(),ConstraintSet.RIGHT);
                        // 0 is View.VISIBLE, which undoes the GONE set when the last countdown
                        // ended.
                        progressConstraints.setVisibility(progressBar.getId(), 0);
                        progressConstraints.applyTo(VideoSource.this);
                        // Counts from 1000 down to 0 over the duration, matching the bar's max of
                        // 1000; for a duration of 5 the bar loses 200 per second. When 0 is
                        // reached, the tip slides out and the bar hides.
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(1000, 0).setDuration(duration * 1000);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (int) animation.getAnimatedValue();
                                progressBar.setProgress(value);
                                if (value <= 0){
                                    slideOutTip(floatingTipView);
                                    progressBar.setVisibility(GONE);
                                }
                            }
                        });
                        valueAnimator.start();
                    }else {
                        floatingTipView = new MicVolumeView(getContext());
                        floatingTipView.setId(View.generateViewId());
                        // Full state: added last, so the tip draws over the full-size video or
                        // board.
                        addView(floatingTipView);
                        ConstraintSet cs = new ConstraintSet();
                        cs.clone(VideoSource.this);
                        cs.constrainWidth(floatingTipView.getId(), (int) DisplayUtils.dpToPx(getContext(), 104));
                        cs.constrainHeight(floatingTipView.getId(), (int) DisplayUtils.dpToPx(getContext(), 110));
                        cs.connect(floatingTipView.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM);
                        cs.connect(floatingTipView.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT);
                        cs.applyTo(VideoSource.this);
                        slideInTip(floatingTipView);
                        ConstraintSet mSet = new ConstraintSet();
                        mSet.clone(VideoSource.this);
                        mSet.setMargin(progressBar.getId(), ConstraintSet.LEFT, 0);
                        mSet.setMargin(progressBar.getId(), ConstraintSet.RIGHT, 0);
                        mSet.constrainWidth(progressBar.getId(),0);
                        mSet.constrainHeight(progressBar.getId(), (int) DisplayUtils.dpToPx(getContext(), 3));
                        mSet.connect(progressBar.getId(),ConstraintSet.LEFT,ConstraintSet.PARENT_ID,ConstraintSet.LEFT);
                        mSet.connect(progressBar.getId(),ConstraintSet.BOTTOM,ConstraintSet.PARENT_ID,ConstraintSet.BOTTOM);
                        mSet.connect(progressBar.getId(),ConstraintSet.RIGHT,ConstraintSet.PARENT_ID,ConstraintSet.RIGHT);
                        mSet.setVisibility(progressBar.getId(), 0);
                        mSet.applyTo(VideoSource.this);
                        // The bar is lowered by half the gap between raw and content height; for
                        // example, raw 900 and content 800 give a shift of 50 px.
                        if (measuredHeight != contentOffset) {
                            progressBar.animate().translationY((measuredHeight - contentOffset) / 2).setDuration(0).start();
                        }
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(1000, 0).setDuration(duration * 1000);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int value = (int) animation.getAnimatedValue();
                                progressBar.setProgress(value);
                                if (value <= 0){
                                    slideOutTip(floatingTipView);
                                    progressBar.setVisibility(GONE);
                                }
                            }
                        });
                        valueAnimator.start();
                    }
                }
            });

        }else {
            // A duration of zero or less shows no tip and only resets the blackboard replay.
            post(new Runnable() {
                @Override
                public void run() {
                    blackBoard.setReplay(false);
                }
            });
        }
        // On a match, the live stream is unmuted and slice_id and user_id are attached as SEI
        // data. user_id takes the second source when it is non-empty and not "0", and otherwise
        // the first.
        if (TextUtils.equals(currentVid,videoKey)){
            liveView.setMute(false);
            JSONObject json = new JSONObject();
            try {
                String userId = com.ss.android.common.c.b_2.l();
                if (!TextUtils.isEmpty(com.ss.android.common.c.b_2.j()) && !TextUtils.equals(com.ss.android.common.c.b_2.j(),"0")){
                    userId = com.ss.android.common.c.b_2.j();
                }
                json.put("slice_id",videoId);
                Logger.e("qqqqqqq","AppLog.getUserId()=" + userId);
                json.put("user_id",userId);
            } catch (JSONException e) {
                // A JSON failure is only printed; the SEI is still sent with whatever keys were
                // already put.
                e.printStackTrace();
            }
            h.c(TAG,"recordAudio.." + currentVid + "," + videoId + "," + videoKey + "," + json);
            liveView.setSeiInfo(json);
        }
    }

    /**
     * Slides the tip in from one own width to the right over 500 ms; recording starts only when
     * the slide ends.
     */
    private void slideInTip(final MicVolumeView tipView){
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator(0.8f));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tipView.startRecording();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tipView.startAnimation(animation);
    }

    /**
     * Reverse slide over 500 ms; when it ends, recording stops and the tip is removed from this
     * view.
     */
    private void slideOutTip(final MicVolumeView tipView){
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(500);
        animation.setInterpolator(new DecelerateInterpolator(0.8f));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tipView.stopRecording();
                removeView(tipView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        floatingTipView.startAnimation(animation);
    }

    /**
     * Horizontal bar with a max of 1000, starting full, so the countdown in showTimedTip runs from
     * a full bar to empty.
     */
    private ProgressBar getProgressBar() {
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setBackgroundResource(R.drawable.teach_classroom_pb_bg);
        progressBar.setMax(1000);
        progressBar.setProgress(1000);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.volume_bar));
        return progressBar;
    }

    /**
     * Sends slice_id "-1" with the user id, then mutes the live stream; this is the counterpart of
     * the unmute and report in showTimedTip.
     */
    public void reportAudioClosed(){
        JSONObject json = new JSONObject();
        try {
            String userId = com.ss.android.common.c.b_2.l();
            if (!TextUtils.isEmpty(com.ss.android.common.c.b_2.j()) && !TextUtils.equals(com.ss.android.common.c.b_2.j(),"0")){
                userId = com.ss.android.common.c.b_2.j();
            }
            json.put("slice_id","-1");
            json.put("user_id",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        h.c(TAG, "recordAudio====close=" + currentVid + "==-1" + json);
        liveView.setSeiInfo(json);
        liveView.setMute(true);
    }

    /**
     * The boardMode argument is not used. It returns early if the board is not shown. With the
     * video full, visibility is restored directly; while another animation runs, the views are
     * swapped with no flip; in the small state the board flips back to the video.
     */
    @MainThread
    public void closeBlackBoard(String boardMode) {

        if (!blackBoardShown) {
            return;
        }
        blackBoardShown = false;
        if (videoFullState) {
            blackBoard.setVisibility(INVISIBLE);
            videoView.setVisibility(VISIBLE);
            pptContainer.setVisibility(INVISIBLE);
            liveView.setVisibility(INVISIBLE);
            setAwardAnimationVisivable(false);
        }
        // Another flip or toggle is in progress, so starting a flip now would overlap it; the
        // views are swapped outright instead.
        if( isAnimating()){
            Logger.d(TAG, "closeSubTitle but other isAnimating so close subtitle without animation");
            blackBoard.setVisibility(INVISIBLE);
            videoView.setVisibility(VISIBLE);
            return;
        }
        if (blackBoardShown){
            flipViews(videoView,blackBoard,200);
        }else {
            if (videoFullState) {
                blackBoard.setVisibility(INVISIBLE);
                videoView.setVisibility(VISIBLE);
            } else {
                // Board-to-video flip at 200 ms per half; if the board was full, the layers it had
                // hidden come back too.
                flipViews(blackBoard,videoView,200);
                if (blackBoardFullState){
                    pptContainer.setVisibility(VISIBLE);
                    liveView.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Vid of the last playVideo; used in error messages and compared with videoKey in
     * showTimedTip.
     */
    private String currentVid;

    /**
     * Stores the ids used by the sticker events, passes the stream URL to the live view and starts
     * it muted until showTimedTip unmutes it.
     */
    public void setLessonInfo(String liveUrl,long lessonId,String classOid){
        this.lessonId = lessonId;
        this.classId = classOid;
        liveView.setStreamUrl(liveUrl,classOid);
        liveView.setMute(true);
    }

    /**
     * Also drops the queued gem steps; they are not queued again on resume.
     */
    public void onPause() {
        videoView.pause();
        liveView.pauseStream();
        cancelTipMessages();

    }

    public void onResume() {
        videoView.resume();
        liveView.resumeStream();

    }

    /**
     * Drops the pending gem steps and stops the animations, so nothing touches the views once the
     * class screen is leaving; onDestroy then releases the players.
     */
    public void release() {
        cancelTipMessages();
        awardAnimation.cancelAnimation();
        teacher_anim.cancelAnimation();
    }

    /**
     * The ticker is cancelled first, so that no later tick reads a released player.
     */
    public void onDestroy() {
        cancelProgressTicker();
        liveView.destroy();
        videoView.release();
        if (soundPool != null){
            soundPool.release();
        }
    }

    /**
     * Field initialisers run before the constructor body, so this listener already exists when
     * initView passes it to the video view.
     */
    private VideoEngineListener videoEngineListener = new VideoEngineListener() {
        @Override
        public void onBufferingUpdate(TTVideoEngine ttVideoEngine, int i) {

        }

        // Reports code 0 and stops the ticker; no more progress is sent until the next prepare.
        @Override
        public void onCompletion(TTVideoEngine ttVideoEngine) {
            h.c(TAG, "onCompletion " + ttVideoEngine);
            if (progressListener != null) {
                progressListener.onPlayStateChanged(0);
            }
            cancelProgressTicker();
        }

        // Reports code -1, and the vid with the error text to haveClassListener; the ticker keeps
        // running.
        @Override
        public void onError(com.ss.ttvideoengine.utils.Error error) {
            h.c(TAG, "onError " + error.toString());
            if (progressListener != null) {
                progressListener.onPlayStateChanged(-1);
            }
            if (haveClassListener != null){
                haveClassListener.onVideoError("vid: " + currentVid + " errorMsg: " + error.toString());
            }
        }

        @Override
        public void onPrepare(TTVideoEngine ttVideoEngine) {
            h.c(TAG, "onPrepare " + ttVideoEngine);
        }

        // Each prepare restarts the ticker, so progress follows whichever vid was prepared last.
        @Override
        public void onPrepared(TTVideoEngine ttVideoEngine) {
            h.c(TAG, "onPrepared " + ttVideoEngine);
            cancelProgressTicker();
            startProgressTicker();
        }

        // Called on every render start, but only the first one since construction changes
        // anything.
        @Override
        public void onRenderStart(TTVideoEngine ttVideoEngine) {
            h.c(TAG, "onRenderStart " + ttVideoEngine);
            onFirstRender();
        }

        @Override
        public void onStreamChanged(TTVideoEngine ttVideoEngine, int i) {

        }

        @Override
        public void onVideoSizeChanged(TTVideoEngine ttVideoEngine, int i, int i1) {

        }

        // Reports code -2 plus the status in the error text.
        @Override
        public void onVideoStatusException(int status) {
            h.c(TAG, "onVideoStatusException " + status);
            if (progressListener != null) {
                progressListener.onPlayStateChanged(-2);
            }
            if (haveClassListener != null){
                haveClassListener.onVideoError("vid: " + currentVid + " errorMsg: onVideoStatusException, status: " + status);
            }
        }

        // Passes the engine's load state through unchanged, tagged with the current vid.
        @Override
        public void onLoadStateChanged(TTVideoEngine ttVideoEngine, int loadState) {
            if (haveClassListener != null){
                haveClassListener.onVideoLoadState(currentVid,loadState);
            }
        }

        @Override
        public void onPlaybackStateChanged(TTVideoEngine ttVideoEngine, int i) {

        }
    };

    /**
     * Two-half flip: FlipAnimation runs from 0 to 90 on from, then from is hidden and to is shown
     * and runs from -90 to 0, each half lasting duration ms, so 200 gives 400 ms in all. Both
     * halves pivot on the blackboard's centre. animating stays true until the second half ends.
     */
    private void flipViews(final View from, final View to, final long duration) {
        animating = true;
        final float centerX = blackBoard.getWidth() / 2.0f;
        final float centerY = blackBoard.getHeight() / 2.0f;
        FlipAnimation flipAnimation = new FlipAnimation(0, 90, centerX, centerY ,1.0f,false);
        flipAnimation.setDuration(duration);
        flipAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                from.setVisibility(INVISIBLE);
                to.setVisibility(VISIBLE);
                FlipAnimation flipAnimation = new FlipAnimation(-90, 0, centerX, centerY ,1.0f,true);
                flipAnimation.setDuration(duration);
                flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animating = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                to.startAnimation(flipAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        from.startAnimation(flipAnimation);
    }

    /**
     * Read by closeBlackBoard and by callers that wait for a grow, shrink or flip to finish.
     */
    public boolean isAnimating() {
        return animating;
    }

    /**
     * Lets a caller block closeBlackBoard's flip ahead of a toggle; only an animation end or
     * cancel, or a toggle path without animation, clears it.
     */
    public void markAnimating() {
        animating = true;
    }

    public void showCountdownTips(int volume) {
        scheduleTipMessages(volume);
    }

    public void setLiveStreamListener(LiveView.LiveListener listener) {
        if (liveView != null){
            liveView.setListener(listener);
        }
    }

    private HaveClassListener haveClassListener;
    private SoundPool soundPool;
    private int soundId;
    /**
     * Package-visible; true until the first render start applies pendingMode.
     */
    boolean firstPlay = true;
    String displayMode = "normal";

    public void setHaveClassListener(HaveClassListener haveClassListener) {
        this.haveClassListener = haveClassListener;
    }

    /**
     * Clears the face state and the tip, applies the effect, keeps the id the live view returns
     * and logs sticker_show with it.
     */
    public void startStickerEffect(String resource){
        if (faceEffectEnabled && liveView != null){
            faceLost = false;
            faceTracking = true;
            faceLostStartTime = 0;
            faceEffectTip.setVisibility(GONE);
            stickerId = liveView.applyEffect(resource);
            reportStickerShown();
        }
    }

    /**
     * reportFaceLost runs before the flags are reset, so an open face-lost interval is logged
     * before the effect is released.
     */
    public void stopStickerEffect(){
        if (faceEffectEnabled && liveView != null){
            reportFaceLost();
            faceLost = false;
            faceTracking = false;
            faceEffectTip.setVisibility(GONE);
            liveView.releaseEffect();
        }
    }

    /**
     * Pops the panel in from its centre with an elastic 600 ms scale, then after time seconds
     * scales it out over 300 ms and hides it; with time 3, the exit starts 3000 ms after the call.
     */
    public void setRewardStar(int index, int gemCount, int time, int feedbackType,TTVideoEngine engine){
        rewardView.setStar(index);
        rewardView.setGemCount(gemCount);
        rewardView.setFeedBackType(feedbackType);
        rewardView.setVisibility(VISIBLE);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setInterpolator(new ElasticOutInterpolator(0.4f));
        scaleAnimation.setDuration(600l);
        rewardView.startAnimation(scaleAnimation);
        rewardView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                scaleAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
                scaleAnimation.setDuration(300l);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rewardView.setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rewardView.startAnimation(scaleAnimation);
            }
        },time * 1000);

    }



    /**
     * Acts only while the video is small and a sticker is tracking, and only on a change of face
     * state. The tip updates are posted to the tip view so they run on the UI thread. A face found
     * after a loss hides the tip and logs how long it was lost.
     */
    private void onVolumeChanged(int value) {
        if (!videoFullState && faceTracking ) {
            if (value > 0) {
                if (faceLost) {
                    faceLost = false;
                    faceEffectTip.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!faceTracking) return;
                            faceEffectTip.setVisibility(GONE);
                            reportFaceLost();
                        }
                    });

                }
            } else {
                if (!faceLost) {
                    faceLost = true;
                    faceEffectTip.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!faceTracking) return;
                            // With the live view hidden, the tip is not shown and no start time is
                            // kept, so that loss is never logged.
                            if (liveView.getVisibility() != VISIBLE) return;
                            faceEffectTip.setVisibility(VISIBLE);
                            faceLostStartTime = SystemClock.uptimeMillis();
                        }
                    });
                }
            }
        }
    }

    public void setEpochId(long epochId){
        this.epochId = epochId;
    }

    /**
     * The event carries the lesson, epoch and class ids set earlier; ids not yet set go out as
     * their defaults.
     */
    private void reportStickerShown(){
        Map<String,Object> extra = new HashMap<>();
        extra.put("sticker_id",stickerId);
        extra.put("lesson_id",lessonId);
        extra.put("epoch_id",epochId);
        extra.put("class_id",classId);
        extra.put("phase","main");
        EventLogger.logEvent("sticker_show",extra);
    }

    /**
     * Duration is whole seconds by integer division, so 2500 ms logs 2. The start time is then
     * reset to 0, so each interval is logged once.
     */
    private void reportFaceLost(){
        if (faceLostStartTime == 0) return;
        Map<String,Object> extra = new HashMap<>();
        extra.put("sticker_id",stickerId);
        extra.put("duration",(SystemClock.uptimeMillis() - faceLostStartTime) / 1000);
        extra.put("lesson_id",lessonId);
        extra.put("epoch_id",epochId);
        extra.put("class_id",classId);
        extra.put("phase","main");
        EventLogger.logEvent("lost_face_remind",extra);
        faceLostStartTime = 0;
    }

    /**
     * Fits a 2:1 box inside the spec. Example: 1920x800 gives 2.4 >= 2, so the box is 1600x800;
     * 1200x800 gives 1.5, so it is 1200x600. A height of 0 gives an infinite ratio and a 0x0 box.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        //内容部分的宽高比固定为2：1
        float ratio = 2f;
        float candidate = (float) measuredWidth / measuredHeight;
        int width = candidate >= ratio ? measuredHeight * 2 : measuredWidth;
        contentOffset = candidate >= ratio ? measuredHeight : measuredWidth / 2;
        // Both dimensions are exact, so children lay out inside the 2:1 box while measuredWidth
        // and measuredHeight keep the raw sizes.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentOffset, MeasureSpec.EXACTLY));
    }

    /**
     * Bound to the main looper, so the gem steps queued by scheduleTipMessages run on the UI
     * thread whichever thread queued them.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what -1 adds one gem; odd whats enlarge the gem with 16 text size, and even whats
            // restore it with 13.
            switch (msg.what){
                case 0:
                    liveView.measureGem();
                    break;
                case -1:
                    liveView.addGems(1);
                    break;
                case 1:
                case 3:
                case 5:
                case 7:
                    liveView.setTextSize(16);
                    liveView.enlargeGem();
                    break;
                case 2:
                case 4:
                case 6:
                    liveView.setTextSize(13);
                    liveView.restoreGem();
                    break;
                default:
                    break;
            }
        }
    };
}
