/*
 * Builds a class-replay screen in a ConstraintLayout from a main replay video that drives the seek
 * bar, a second clip (videoView) that can pop over it, a subtitle blackboard, a slide image, a
 * star reward card and a Lottie gem animation. playVideo, switchToBlackBoard and closeBlackBoard
 * move the clip or the blackboard between an inline slot and full screen with scale-and-translate
 * animations, or swap them with a two-half flip. These methods share the fullScreen,
 * blackBoardShown, blackBoardFullScreen and animating flags and one stored offset and scale. Two
 * interval tickers run once each video is prepared, and release disposes both. onMeasure fixes the
 * layout to a 2:1 box and keeps the full measured size for the full-screen math.
 */
package com.edu.android.aikid.teach.views;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import com.airbnb.lottie.LottieAnimationView;
import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.entity.PlaybackData;
import com.edu.android.aikid.teach.views.seekbar.SeekBarDragListener;
import com.edu.android.common.widget.TextureVideoView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.VideoEngineListener;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ReplayPlayerView extends ConstraintLayout {
	private static final String TAG = "f";

	public interface ReplayPlayerListener {
		void onPrepared();

		void onCompleted();
	}

	private ClassLiveReplayView liveReplayView;
	private TextureVideoView videoView;
	private BlackBoardView blackBoardView;
	private String vid;
	private RewardStarView awardView;
	private SimpleDraweeView pptView;

	/**
	 * Shared by the clip and the blackboard: each enlarge stores its offset and scale here, and
	 * the matching restore subtracts the same offset, so a restore undoes whichever enlarge ran
	 * last.
	 */
	private float translationX;
	private float translationY;
	private float scale;

	private boolean fullScreen = false;
	/**
	 * Full size from the last onMeasure, not the clamped 2:1 size; the enlarge math centres on it,
	 * and both stay 0 until the first measure.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * Set by flipView and markAnimating, and cleared when an animation ends or is cancelled or
	 * when a path needs no animation; volatile so a read on another thread sees the latest write.
	 */
	private volatile boolean animating = false;
	private boolean blackBoardShown = false;
	private volatile boolean blackBoardFullScreen = false;
	/**
	 * Replaced on every playVideo call; it gets the clip time on each 50 ms tick, plus a state
	 * code of 0 on completion, -1 on error and -2 on a status exception.
	 */
	private VideoSource.VideoSourceType playbackCallback;
	private LottieAnimationView awardAnimationView;

	/**
	 * Listener for the pop-over clip only; the main replay has its own listener set in initViews.
	 */
	private VideoEngineListener videoListener = new VideoEngineListener() {
		@Override
		public void onPrepare(TTVideoEngine ttVideoEngine) {
			com.bytedance.common.utility.h.b(TAG, "onPrepare " + ttVideoEngine);
		}

		@Override
		public void onPrepared(TTVideoEngine ttVideoEngine) {
			com.bytedance.common.utility.h.b(TAG, "onPrepared " + ttVideoEngine);
			// Stopping before starting means a second prepare, such as a new vid, never leaves an
			// older ticker running beside the new one.
			stopTicker();
			startTicker();
		}

		@Override
		public void onRenderStart(TTVideoEngine ttVideoEngine) {
			com.bytedance.common.utility.h.b(TAG, "onRenderStart " + ttVideoEngine);
		}

		@Override
		public void onBufferingUpdate(TTVideoEngine ttVideoEngine, int i) {

		}

		@Override
		public void onCompletion(TTVideoEngine ttVideoEngine) {
			com.bytedance.common.utility.h.b(TAG, "onCompletion " + ttVideoEngine);
			if (playbackCallback != null) {
				playbackCallback.onPlayStateChanged(0);
			}
			// Only completion stops the 50 ms reports; the error callbacks report a code but leave
			// the ticker running.
			stopTicker();
		}

		@Override
		public void onError(com.ss.ttvideoengine.utils.Error error) {
			com.bytedance.common.utility.h.b(TAG, "onError " + error.toString());
			if (playbackCallback != null) {
				playbackCallback.onPlayStateChanged(-1);
			}
		}

		@Override
		public void onVideoStatusException(int i) {
			com.bytedance.common.utility.h.b(TAG, "onVideoStatusException " + i);
			if (playbackCallback != null) {
				playbackCallback.onPlayStateChanged(-2);
			}
		}

		@Override
		public void onVideoSizeChanged(TTVideoEngine ttVideoEngine, int i, int i1) {

		}

		@Override
		public void onLoadStateChanged(TTVideoEngine ttVideoEngine, int i) {

		}

		@Override
		public void onStreamChanged(TTVideoEngine ttVideoEngine, int i) {

		}

		@Override
		public void onPlaybackStateChanged(TTVideoEngine ttVideoEngine, int i) {

		}
	};


	/**
	 * Each is null after its stop method disposes it, so start and stop can be paired again later.
	 */
	private Disposable tickSubscription;
	private Disposable progressSubscription;

	private ReplaySeekBar seekBar;

	private ClassLiveReplayView.SeekCallback seekBarListener;
	private ReplayPlayerListener classReplayListener;

	public ReplayPlayerView(Context context) {
		super(context);
		initViews(context);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void initViews(Context context) {
		// Lets the clip and the blackboard draw past this view's bounds when they are scaled to
		// the full measured size, which can be larger than the 2:1 box.
		setClipChildren(false);
		setClipToPadding(false);
		inflate(getContext(), R.layout.teach_view_replay_class_layout, this);
		pptView = findViewById(R.id.replay_ppt_view);
		liveReplayView = findViewById(R.id.replay_live_view);
		videoView = findViewById(R.id.replay_video_view);
		videoView.setVideoEngineListener(videoListener);
		blackBoardView = findViewById(R.id.replay_black_board);
		// Added in code rather than inflated, so it needs a generated id before ConstraintSet can
		// refer to it.
		awardView = new RewardStarView(context);
		awardView.setId(generateViewId());
		// The award view is 214 by 252 dp.
		LayoutParams layoutParams = new LayoutParams((int) com.bytedance.common.utility.DisplayUtils.dpToPx(context, 214),
				                                            (int) com.bytedance.common.utility.DisplayUtils.dpToPx(context, 252));
		addView(awardView, layoutParams);
		// Clones the inflated constraints first so that applyTo keeps them and only adds the award
		// view's links: each of its four anchors goes to the same anchor on the parent, centring
		// the fixed-size card.
		ConstraintSet constraintSet = new ConstraintSet();
		constraintSet.clone(this);
		constraintSet.connect(awardView.getId(), 1, ConstraintSet.PARENT_ID, 1);
		constraintSet.connect(awardView.getId(), 4, ConstraintSet.PARENT_ID, 4);
		constraintSet.connect(awardView.getId(), 2, ConstraintSet.PARENT_ID, 2);
		constraintSet.connect(awardView.getId(), 3, ConstraintSet.PARENT_ID, 3);
		constraintSet.applyTo(this);
		awardView.setVisibility(View.GONE);
		seekBar = findViewById(R.id.replay_seek_bar);
		// Main replay listener: when it is prepared it sizes the seek bar, tells
		// classReplayListener, and restarts the one-second seek bar ticker; completion is
		// forwarded too.
		liveReplayView.setVideoListener(new VideoEngineListener() {
			@Override
			public void onPrepare(TTVideoEngine ttVideoEngine) {

			}

			@Override
			public void onPrepared(TTVideoEngine ttVideoEngine) {
				// Both values are divided by 1000 and truncated to whole units for the seek bar,
				// so 125400 becomes 125.
				seekBar.setDuration(ttVideoEngine.getDuration() / 1000);
				seekBar.setCurrentPosition(ttVideoEngine.getCurrentPlaybackTime() / 1000);
				if (classReplayListener != null) {
					classReplayListener.onPrepared();
				}
				stopProgressTicker();
				startProgressTicker();
			}

			@Override
			public void onRenderStart(TTVideoEngine ttVideoEngine) {
			}

			@Override
			public void onBufferingUpdate(TTVideoEngine ttVideoEngine, int i) {

			}

			@Override
			public void onCompletion(TTVideoEngine ttVideoEngine) {
				if (classReplayListener != null) {
					classReplayListener.onCompleted();
				}
			}

			@Override
			public void onError(com.ss.ttvideoengine.utils.Error error) {
				com.bytedance.common.utility.h.e(TAG, "onError..." + error.toString());
			}

			@Override
			public void onVideoStatusException(int i) {
				com.bytedance.common.utility.h.e(TAG, "onVideoStatusException..." + i);
			}

			@Override
			public void onVideoSizeChanged(TTVideoEngine ttVideoEngine, int i, int i1) {

			}

			@Override
			public void onLoadStateChanged(TTVideoEngine ttVideoEngine, int i) {

			}

			@Override
			public void onStreamChanged(TTVideoEngine ttVideoEngine, int i) {

			}

			@Override
			public void onPlaybackStateChanged(TTVideoEngine ttVideoEngine, int i) {

			}
		});

		// Only a finished drag seeks; it passes the stored seekBarListener, which stays null until
		// setSeekBarListener is called.
		seekBar.setSeekBarDelegate(new SeekBarDragListener() {
			@Override
			public void onSeekBarDragEnd(float progress) {
				liveReplayView.seekToProgress(progress, seekBarListener);
			}

			@Override
			public void onSeekBarDrag(float progress) {

			}
		});
		awardAnimationView = findViewById(R.id.replay_award_animation);
		awardAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animator) {//动画开始时，隐藏钻石portrait
				liveReplayView.hideJewel();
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
	}

	private void startTicker() {
		// There is no observeOn, so onPlayProgress runs on a background thread and not the main
		// thread; onBackpressureDrop throws away ticks that arrive while a callback is still
		// running.
		tickSubscription = Flowable.interval(50L, TimeUnit.MILLISECONDS).onBackpressureDrop().subscribeOn(Schedulers.io()).subscribe(new Consumer<Long>() {
			@Override
			public void accept(Long aLong) throws Exception {
				if (playbackCallback != null) {
					playbackCallback.onPlayProgress(videoView.getCurrentTime());
				}
			}
		});
	}

	private void stopTicker() {
		if (tickSubscription != null && !tickSubscription.isDisposed()) {
			tickSubscription.dispose();
			tickSubscription = null;
		}
	}

	private void startProgressTicker() {
		// observeOn moves each tick to the main thread because it updates the seek bar view; the
		// position is truncated to whole units as in onPrepared.
		progressSubscription = Flowable.interval(1000L, TimeUnit.MILLISECONDS).onBackpressureDrop().subscribeOn(Schedulers.io())
				                       .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
					@Override
					public void accept(Long aLong) throws Exception {
						seekBar.setCurrentPosition((int) (liveReplayView.getCurrentPosition() / 1000L));
					}
				});
	}

	private void stopProgressTicker() {
		if (progressSubscription != null && !progressSubscription.isDisposed()) {
			progressSubscription.dispose();
			progressSubscription = null;
		}
	}

	@MainThread
	public void setPptImage(Uri uri) {
		pptView.setImageURI(uri);
	}

	/**
	 * Plays vid on the clip and places it by mode: "full" in any case enlarges it to the measured
	 * screen, and any other value returns it inline. Every path clears animating, either at once
	 * or when its animation ends or is cancelled.
	 */
	@MainThread
	public void playVideo(final String vid, boolean isLoop, String mode, final VideoSource.VideoSourceType isAvailable) {
		playbackCallback = isAvailable;
		com.bytedance.common.utility.h.b(TAG, "playVideo.." + vid + "isLoop =" + isLoop);
		this.vid = vid;
		videoView.setVid(vid);
		videoView.setLooping(isLoop);
		videoView.play();
		com.bytedance.common.utility.h.e(TAG, "playVideo...=" + mode + "," + fullScreen + "," + animating);
		if ("full".equalsIgnoreCase(mode)) {
			// Already full screen: the only work left is to hide the blackboard if it is covering
			// the clip.
			if (fullScreen) {
				com.bytedance.common.utility.h.b(TAG, "playVideo already full state, and isBlackboardShow=" + blackBoardShown);
				if (blackBoardShown) {
					blackBoardView.setVisibility(INVISIBLE);
					videoView.setVisibility(VISIBLE);
					setAwardAnimationVisivable(false);
					blackBoardShown = false;
				}
				animating = false;
				return;
			}
			if (blackBoardShown) {
				blackBoardView.setVisibility(INVISIBLE);
				videoView.setVisibility(VISIBLE);
				blackBoardShown = false;
			}
			fullScreen = true;
			// Moves the clip's centre to the screen centre and scales its height to fill the
			// screen. For a 2000x1000 screen, this view at 0,0 and a 400x200 clip at 100,50,
			// translationX = 1000-0-100-200 = 700, translationY = 500-0-50-100 = 350 and scale =
			// 1000/200 = 5.
			int x = screenWidth / 2;
			int y = screenHeight / 2;
			int w = videoView.getWidth();
			int h = videoView.getHeight();
			translationX = x - getLeft() - videoView.getLeft() - w / 2;
			translationY = y - getTop() - videoView.getTop() - h / 2;
			scale = (float) screenHeight / (float) h;
			// translationXBy adds to the current translation, which is why the restore path adds
			// the negated stored values.
			ViewPropertyAnimator animator = videoView.animate().scaleX(scale).scaleY(scale)
					                                .translationXBy(translationX).translationYBy(translationY)
					                                .setDuration(400);
			animator.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					// The slide and replay are hidden only after the 400 ms move, so they stay
					// visible underneath while it runs; a cancel leaves them showing.
					pptView.setVisibility(INVISIBLE);
					liveReplayView.setVisibility(INVISIBLE);
					setAwardAnimationVisivable(false);
					animating = false;
				}

				@Override
				public void onAnimationCancel(Animator animator) {
					animating = false;
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}
			});
			animator.start();
		} else {
			// The restore path shows the other views first, then shrinks the clip back over them
			// by the stored offset.
			if (fullScreen) {
				pptView.setVisibility(VISIBLE);
				setAwardAnimationVisivable(true);
				liveReplayView.setVisibility(VISIBLE);
				fullScreen = false;
				ViewPropertyAnimator animator = videoView.animate().scaleX(1).scaleY(1)
						                                .translationXBy(-translationX).translationYBy(-translationY)
						                                .setDuration(400);
				animator.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animator) {
						animating = false;
					}

					@Override
					public void onAnimationCancel(Animator animator) {
						animating = false;
					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				});
				animator.start();
			} else {
				videoView.setVisibility(VISIBLE);
				pptView.setVisibility(VISIBLE);
				setAwardAnimationVisivable(true);
				liveReplayView.setVisibility(VISIBLE);
				animating = false;
			}
		}
	}

	@MainThread
	public void showSubtitle(String subTitle, String style, String playType) {
		blackBoardView.setContent(subTitle);
		switchToBlackBoard(playType);
	}

	/**
	 * Shows the blackboard either enlarged ("full", any case) or inline. A full request when the
	 * board is already full only shows it if hidden. A non-full request on a full board shrinks it
	 * back. On an inline board it flips in from the clip, or swaps instantly when the clip is full
	 * screen. An inline board that is already shown returns at once without clearing animating.
	 */
	private void switchToBlackBoard(String mode) {
		if ("full".equalsIgnoreCase(mode)) {      //设置为全屏模式
			if (blackBoardFullScreen) {
				com.bytedance.common.utility.h.b(TAG, "onShowBlackBoard already full state, and isBlackboardShow=" + blackBoardShown);
				if (blackBoardShown) {
					return;
				}
				blackBoardView.setVisibility(VISIBLE);
				pptView.setVisibility(INVISIBLE);
				liveReplayView.setVisibility(INVISIBLE);
				setAwardAnimationVisivable(false);
				blackBoardShown = true;
				videoView.setVisibility(INVISIBLE);
				animating = false;
				return;
			}
			videoView.setVisibility(INVISIBLE);
			blackBoardView.setVisibility(VISIBLE);
			blackBoardFullScreen = true;
			blackBoardShown = true;
			// Same centring and scaling as in playVideo, applied to the blackboard; it overwrites
			// the stored offset and scale.
			int x = screenWidth / 2;
			int y = screenHeight / 2;
			int w = blackBoardView.getWidth();
			int h = blackBoardView.getHeight();
			translationX = x - getLeft() - blackBoardView.getLeft() - w / 2;
			translationY = y - getTop() - blackBoardView.getTop() - h / 2;
			scale = (float) screenHeight / (float) h;
			ViewPropertyAnimator animator = blackBoardView.animate().scaleX(scale).scaleY(scale)
					                                .translationXBy(translationX).translationYBy(translationY)
					                                .setDuration(400);
			animator.setListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					pptView.setVisibility(INVISIBLE);
					liveReplayView.setVisibility(INVISIBLE);
					setAwardAnimationVisivable(false);
					animating = false;
				}

				@Override
				public void onAnimationCancel(Animator animator) {
					animating = false;
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}
			});
			animator.start();
		} else {
			if (blackBoardFullScreen) {    //恢复非全屏模式
				blackBoardView.setVisibility(VISIBLE);
				blackBoardShown = true;
				pptView.setVisibility(VISIBLE);
				setAwardAnimationVisivable(true);
				liveReplayView.setVisibility(VISIBLE);
				blackBoardFullScreen = false;
				ViewPropertyAnimator animator = blackBoardView.animate().scaleX(1).scaleY(1)
						                                .translationXBy(-translationX).translationYBy(-translationY)
						                                .setDuration(400);
				animator.setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animator) {
						animating = false;
					}

					@Override
					public void onAnimationCancel(Animator animator) {
						animating = false;
					}

					@Override
					public void onAnimationRepeat(Animator animator) {

					}
				});
				animator.start();
			} else {                   //非全屏模式 翻转显示
				if (blackBoardShown) {
					return;
				}
				blackBoardShown = true;
				pptView.setVisibility(VISIBLE);
				setAwardAnimationVisivable(true);
				liveReplayView.setVisibility(VISIBLE);
				// In this branch blackBoardFullScreen is false, so the flip runs only when the
				// clip is also inline; a full-screen clip is swapped out at once instead.
				if (fullScreen == blackBoardFullScreen) {
					flipView(videoView, blackBoardView, 200);
				} else {
					videoView.setVisibility(INVISIBLE);
					blackBoardView.setVisibility(VISIBLE);
					animating = false;
				}
			}
		}
	}

	public void recordAudio(String videoId, String videoKey) {
		com.bytedance.common.utility.h.b(TAG, "recordAudio.." + vid + "==" + videoId + "," + videoKey);

	}


	/**
	 * Fills the reward card and pops it in; duration is in seconds, and the shrink is posted
	 * duration * 1000 ms later.
	 */
	public void showAward(int starCount, int gemCount, int duration, int feedbackType, TTVideoEngine videoEngine) {
		awardView.setStar(starCount);
		awardView.setGemCount(gemCount);
		awardView.setFeedBackType(feedbackType);
		awardView.setVisibility(View.VISIBLE);
		// Pops in from the centre over 600 ms with an elastic overshoot. After duration seconds
		// (3 gives 3000 ms, counted from this call and so including the pop-in) it shrinks out
		// over 300 ms and is removed from layout.
		ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
				                                             Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new ElasticOutInterpolator(0.4f));
		animation.setDuration(600);
		awardView.startAnimation(animation);
		awardView.postDelayed(new Runnable() {
			@Override
			public void run() {
				ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0,
						                                             Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				animation.setInterpolator(new DecelerateInterpolator(0.8f));
				animation.setDuration(300);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						awardView.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				awardView.startAnimation(animation);
			}
		}, duration * 1000);
	}

	@MainThread
	public void closeBlackBoard(String mode) {
		if (!blackBoardShown) {
			return;
		}
		blackBoardShown = false;
		if (isAnimating()) {
			com.bytedance.common.utility.h.d(TAG, "closeSubTitle but other isAnimating so close subtitle without animation");
			blackBoardView.setVisibility(INVISIBLE);
			videoView.setVisibility(VISIBLE);
			return;
		}
		if (blackBoardShown) {
			flipView(videoView, blackBoardView, 200);
		} else {
			if (fullScreen) {
				blackBoardView.setVisibility(INVISIBLE);
				videoView.setVisibility(VISIBLE);
				return;
			} else {
				flipView(blackBoardView,videoView, 200);
			}
		}
	}

	/**
	 * Both tickers stop before the players are released, so no tick reads a player after its
	 * release.
	 */
	public void release() {
		stopTicker();
		stopProgressTicker();
		liveReplayView.release();
		videoView.release();
	}

	/**
	 * A two-half flip: outView turns from 0 to 90 degrees and is hidden, then inView is shown and
	 * turns from -90 to 0, each half taking duration ms (200 gives 400 in total). Both halves
	 * pivot on the blackboard's centre, and animating is cleared only when the second half ends.
	 */
	private void flipView(final View outView, final View inView, final long duration) {
		animating = true;
		final float centerX = blackBoardView.getWidth() / 2.0f;
		final float centerY = blackBoardView.getHeight() / 2.0f;
		final FlipAnimation rotation = new FlipAnimation(0, 90, centerX, centerY, 1, false);
		rotation.setDuration(duration);
		rotation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				outView.setVisibility(INVISIBLE);
				inView.setVisibility(VISIBLE);
				FlipAnimation rotation = new FlipAnimation(-90, 0, centerX, centerY, 1, true);
				rotation.setDuration(duration);
				rotation.setAnimationListener(new Animation.AnimationListener() {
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
				inView.startAnimation(rotation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		outView.startAnimation(rotation);
	}

	public boolean isAnimating() {
		return animating;
	}

	public void onHidden() {

	}

	/**
	 * Lets a caller flag an animation it is about to start; playVideo clears the flag on every
	 * path.
	 */
	public void markAnimating() {
		animating = true;
	}

	private void setAwardAnimationVisivable(boolean Visivable) {
		if (awardAnimationView != null) {
			if (Visivable) {
				awardAnimationView.setVisibility(VISIBLE);
			} else {
				awardAnimationView.setVisibility(INVISIBLE);
			}
		}
	}

	/**
	 * Sets the gem count, restarts the Lottie animation from its start, and queues handler codes:
	 * 0 at 500 ms measures the gem, then odd codes enlarge it and even codes restore it every 120
	 * ms from 560, giving three pulses that end restored at 1160 ms. Messages already queued stay
	 * queued; pauseAll removes them.
	 */
	public void playAward(int gemCount) {
		liveReplayView.setGemCount(gemCount);
		awardAnimationView.cancelAnimation();
		awardAnimationView.playAnimation();
		messageHandler.sendEmptyMessageDelayed(0,500);
		messageHandler.sendEmptyMessageDelayed(1,560);
		messageHandler.sendEmptyMessageDelayed(2,680);
		messageHandler.sendEmptyMessageDelayed(3,800);
		messageHandler.sendEmptyMessageDelayed(4,920);
		messageHandler.sendEmptyMessageDelayed(5,1040);
		messageHandler.sendEmptyMessageDelayed(6,1160);
	}

	private void cancelAwardMessages(){
		messageHandler.removeMessages(0);
		messageHandler.removeMessages(1);
		messageHandler.removeMessages(2);
		messageHandler.removeMessages(3);
		messageHandler.removeMessages(4);
		messageHandler.removeMessages(5);
		messageHandler.removeMessages(6);
		messageHandler.removeMessages(7);
	}

	/**
	 * Bound to the main looper, so the gem view changes run on the main thread whatever thread
	 * posts the message.
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			if(what == 0){
				liveReplayView.measureGem();
			}
			if(what == 1||what == 3||what == 5||what == 7){
				liveReplayView.setTextSize(16);
				liveReplayView.enlargeGem();
			}else if(what == 2||what == 4||what ==6){
				liveReplayView.setTextSize(13);
				liveReplayView.restoreGem();
			}
		}
	};

	public void playAwardAtTime(long time) {
		//播放钻石动画的时候，增加钻石数量
		playAward((int) time);
	}

	public void setReplayVid(String vid) {
		com.bytedance.common.utility.h.e(TAG, "setReplayVid==" + vid);
		liveReplayView.setVid(vid);
		liveReplayView.play();
	}

	public long getCurrentPosition() {
		return liveReplayView.getCurrentPosition();
	}

	public void setFacePoints(ArrayList<PlaybackData.FacePoint> fPoints) {
		seekBar.setFacePoints(fPoints);
	}

	public void setSeekBarListener(ClassLiveReplayView.SeekCallback seekBarListener) {
		this.seekBarListener = seekBarListener;
	}

	public void setClassReplayListener(ReplayPlayerListener classReplayListener) {
		this.classReplayListener = classReplayListener;
	}

	public void pauseVideo() {
		videoView.stop();
	}

	/**
	 * Moves the seek bar at once as well, without waiting for the next one-second tick.
	 */
	public void seekTo(long duration) {
		liveReplayView.seekTo(duration);
		seekBar.setProgress(duration);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		screenWidth = MeasureSpec.getSize(widthMeasureSpec);
		screenHeight = MeasureSpec.getSize(heightMeasureSpec);
		float rate = screenWidth / (float) screenHeight;
		int width = rate >= 2 ? screenHeight * 2 : screenWidth;
		int height = rate >= 2 ? screenHeight : screenWidth / 2;
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	public void pauseAll() {
		videoView.pause();
		liveReplayView.pause();
		// Drops any gem pulses still queued by playAward.
		cancelAwardMessages();
	}

	public void resumeAll() {
		videoView.resume();
		liveReplayView.play();
	}
}
