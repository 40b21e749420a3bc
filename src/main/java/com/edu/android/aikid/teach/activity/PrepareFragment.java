/*
 * Runs a pre-class practice screen in which a child pages through questions. For each question the
 * teacher audio plays, recording starts on its own when that audio ends, and a star judgement
 * either replays the question or schedules the next one. PrepareModule owns loading, playback,
 * recording and the current state number, and reports back through prepareListener, which updates
 * buttons, the donut progress, stars and the gem count on the UI thread. A 3-2-1-go countdown
 * started in initData plays the first question when it completes. The flags paused, inputBlocked
 * and loading gate callbacks and taps, and an index past the last question shows a completion
 * overlay.
 */
package com.edu.android.aikid.teach.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.common.utility.DisplayUtils;
import com.bytedance.common.utility.Logger;
import com.edu.android.aikid.teach.LectureInfo2;
import com.edu.android.aikid.teach.R;
import com.edu.android.aikid.teach.adapter.DefaultQuestionAdapter;
import com.edu.android.aikid.teach.adapter.QuestionAdapter;
import com.edu.android.aikid.teach.entity.LectureStatus;
import com.edu.android.aikid.teach.entity.PrepareListResponse;
import com.edu.android.aikid.teach.models.PrepareModule;
import com.edu.android.aikid.teach.provider.ProgressProvider;
import com.edu.android.aikid.teach.views.PrepareCompleteView;
import com.edu.android.aikid.teach.views.StarView;
import com.edu.android.aikid.teach.views.TipView;
import com.edu.android.common.activity.BaseFragment;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.permission.PermissionManager;
import com.edu.android.common.prefs.PreferenceStore;
import com.edu.android.common.utils.EventLogger;
import com.edu.android.common.utils.ViewUtils;
import com.edu.android.common.widget.DonutProgress;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PrepareFragment extends BaseFragment {

  /**
   * Tag for the countdown and hand-guide debug logs.
   */
  private static final String logTag = "e";

  /**
   * Holds the current feedback clip from playSound. Both playSound and stopPlayback reset and drop
   * it, so at most one clip plays at a time.
   */
  private MediaPlayer mediaPlayer;
  /**
   * Created anew by onDurationReady for each reported duration and drives donutProgress from 0 to
   * 100. It is ended or cancelled on a page change, at the end of the teacher read, on pause and
   * at chapter end.
   */
  private ValueAnimator progressAnimator;
  /**
   * Counts low-volume reports since the last resetTip. The first two show the small tip image and
   * later ones show the banner.
   */
  private int tipShowCount;
  /**
   * Set while a judgement result is shown. The three action buttons ignore taps and
   * interceptTouchView swallows touches until it is cleared after one second or by a page change.
   */
  private boolean inputBlocked;

  /**
   * Both rings run from 0 to 2, but animateCircle only draws below 1.2, so each ring is visible
   * for about 720 ms of each 1200 ms cycle. The second ring starts 1000 ms later so the two pulses
   * are staggered.
   */
  private ValueAnimator circle1Animator = ValueAnimator.ofFloat(0, 2);
  private ValueAnimator circle2Animator = ValueAnimator.ofFloat(0, 2);
  private AnimatorSet volumeAnimatorSet = new AnimatorSet();

  /**
   * True from onRecordingStarted until onFinished, while the spinner shows. Taps on the action
   * buttons are ignored during that time.
   */
  private boolean loading;
  private PrepareModule prepareModule;
  private TipView lowVolumeView;

  private ViewGroup rootView;
  private SimpleDraweeView backgroundView;
  private ViewPager questionPager;
  private TextView questionText;
  private View volumeCircle1;
  private View volumeCircle2;
  private SimpleDraweeView recordButton;
  private SimpleDraweeView teacherPlayButton;
  private ImageView teacherPlayCtrIcon;
  private DonutProgress donutProgress;
  private SimpleDraweeView replayButton;
  private SimpleDraweeView enterImage;
  private ImageView exitButton;
  private StarView starView;
  private TextView gemCountText;
  private ImageView loadingImage;
  private ImageView tipImage;
  private View guideHandView;
  /**
   * Full-screen cover that consumes every touch while it is visible.
   */
  private View interceptTouchView;

  private QuestionAdapter questionAdapter;

  /**
   * Both ids use -1 for "unknown". initData fills them from the intent or from LectureInfo2, and
   * progress is only submitted when lectureId is not -1.
   */
  private long lectureId = -1;
  private long teacherId = -1;
  private String lectureTitle;

  /**
   * Uptime at entry, or at the last redo. The finish events report the time since then in whole
   * seconds, so 65 400 ms gives 65.
   */
  private long enterTimeMillis;

  /**
   * Stops the volume rings, drops the feedback clip player and ends the progress animation with
   * the donut set back to 0. It runs on the idle and teacher-read states and in onStop.
   */
  private void stopPlayback() {
    stopVolumeAnimation();
    if (mediaPlayer != null) {
      mediaPlayer.reset();
      mediaPlayer = null;
    }
    if (progressAnimator != null) {
      progressAnimator.end();
      donutProgress.setProgress(0f);
    }
  }

  /**
   * Incremented on each START_RECORD_STATE callback and reset to 0 whenever a judgement advances.
   * A one-star result only advances once this count is at least 2.
   */
  private int recordAttempts = 0;

  private static final int SOUND_DI = 1;
  private static final int SOUND_GOOD_JOB = 2;
  private static final int SOUND_SO_CLOSE = 3;
  private static final int SOUND_EXCELLENT = 4;
  private static final int SOUND_TRY_AGAIN = 5;

  /**
   * Plays one of the SOUND_* clips. The previous player is reset first, so a new clip cuts off the
   * old one. An unknown value, such as the 0 passed after a zero-star judgement, plays nothing.
   */
  private void playSound(int sound) {
    if (mediaPlayer != null) {
      mediaPlayer.reset();
      mediaPlayer = null;
    }
    switch (sound) {
      case SOUND_DI:
        mediaPlayer = MediaPlayer.create(getContext(), R.raw.di);
        break;
      case SOUND_GOOD_JOB:
        mediaPlayer = MediaPlayer.create(getContext(), R.raw.good_job);
        break;
      case SOUND_SO_CLOSE:
        mediaPlayer = MediaPlayer.create(getContext(), R.raw.so_close);
        break;
      case SOUND_EXCELLENT:
        mediaPlayer = MediaPlayer.create(getContext(), R.raw.excelent);
        break;
      case SOUND_TRY_AGAIN:
        mediaPlayer = MediaPlayer.create(getContext(), R.raw.try_again);
        break;
      default:
        break;
    }
    if (mediaPlayer != null) {
      mediaPlayer.start();
    }
  }

  /**
   * Page index currently shown. playQuestion, startQuestion, pauseAtQuestion and the star store
   * all read it, so it must be updated before the question is replayed.
   */
  private int currentIndex;

  /**
   * Called once from initData. Each call adds one more update listener to each ring animator.
   */
  private void initAnimators() {
    circle1Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        animateCircle(volumeCircle1, animation);
      }
    });
    circle1Animator.setDuration(1200);
    circle1Animator.setRepeatCount(ValueAnimator.INFINITE);

    circle2Animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        animateCircle(volumeCircle2, animation);
      }
    });
    circle2Animator.setStartDelay(1000);
    circle2Animator.setDuration(1200);
    circle2Animator.setRepeatCount(ValueAnimator.INFINITE);

    volumeAnimatorSet.playTogether(circle1Animator, circle2Animator);
  }

  /**
   * Maps the animated value to a growing, fading ring. For example, 0.6 gives factor 0.5, scale
   * 1.2 and alpha 0.5, and 1.2 gives scale 1.4 and alpha 0. From 1.2 to 2 the ring stays hidden,
   * which leaves a gap before the next repeat.
   */
  private void animateCircle(View view, ValueAnimator animation) {
    float value = (float) animation.getAnimatedValue();
    if (value < 1.2) {
      float factor = value / 1.2f;
      float scale = 1 + 0.4f * factor;
      view.setScaleX(scale);
      view.setScaleY(scale);
      view.setAlpha(1 - factor);
    } else {
      view.setAlpha(0);
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Starts the elapsed-time clock used by the finish events.
    enterTimeMillis = SystemClock.uptimeMillis();
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // The module is created and given its callback here, before initData calls setSessionId and
    // loadQuestions on it. As a lifecycle observer, it also receives this fragment's lifecycle
    // events.
    rootView = (ViewGroup) inflater
        .inflate(R.layout.teach_prepare_layout, container, false);
    prepareModule = new PrepareModule();
    prepareModule.setCallback(prepareListener);
    getLifecycle().addObserver(prepareModule);
    return rootView;
  }

  @Override
  protected void initView() {
    // Binds the views and installs the listeners. It ends by putting the buttons in their starting
    // state: teacher button enabled, record and replay buttons disabled with grey or plain
    // placeholders.
    backgroundView = rootView.findViewById(R.id.teach_bg_view);

    questionPager = rootView.findViewById(R.id.teach_ssviewpager);
    questionText = rootView.findViewById(R.id.teach_tv);

    volumeCircle1 = rootView.findViewById(R.id.volume_circle_1);
    volumeCircle2 = rootView.findViewById(R.id.volume_circle_2);

    recordButton = rootView.findViewById(R.id.record_iv);
    teacherPlayButton = rootView.findViewById(R.id.teacher_play_iv);
    teacherPlayCtrIcon = rootView.findViewById(R.id.teacher_play_ctr_iv);
    donutProgress = rootView.findViewById(R.id.teach_donutprogress);
    replayButton = rootView.findViewById(R.id.replay_iv);
    enterImage = rootView.findViewById(R.id.enter_iv);
    exitButton = rootView.findViewById(R.id.exit_iv);
    starView = rootView.findViewById(R.id.star_view);
    gemCountText = rootView.findViewById(R.id.gem_count_tv);
    loadingImage = rootView.findViewById(R.id.loading_img);
    interceptTouchView = rootView.findViewById(R.id.intercept_touch_view);
    // Returning true consumes the event, so nothing beneath the cover receives it while it is
    // visible.
    interceptTouchView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });

    enterImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

      }
    });

    questionAdapter = new DefaultQuestionAdapter();
    // When the adapter asks for a question ahead of display, the request is forwarded to the
    // module's prefetch.
    questionAdapter.setListener(new QuestionAdapter.QuestionListener() {
      @Override
      public void onPrefetch(int index) {
        prepareModule.prefetch(index);
      }

      @Override
      public void onSelect(int index) {
      }
    });
    questionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      // Every page change resets the page. It hides the hand guide, lifts the input block, shows
      // the stored stars, clears the spinner through onFinished, pauses the module at the new
      // index and zeroes the donut. Only then does it play the new question.
      @Override
      public void onPageSelected(final int position) {
        if (guideHandView != null && guideHandView.getVisibility() == View.VISIBLE) {
          guideHandView.setVisibility(View.GONE);
        }
        inputBlocked = false;
        interceptTouchView.setVisibility(View.GONE);
        PrepareListResponse.Question question = prepareModule.getData().getQuestionList()
            .get(position);
        questionText.setText(question.desc);
        starView.setStars(question.getStarCount());
        // Calls the callback directly to clear loading and the spinner for the new page.
        prepareListener.onFinished();
        prepareModule.pauseAtQuestion(position);
        if (progressAnimator != null) {
          progressAnimator.end();
        }
        donutProgress.setProgress(0f);

        currentIndex = position;
        prepareModule.playQuestion(currentIndex);
      }

      // False only while the user is dragging. SETTLING sets it back to true, so the idle check
      // advances only when the pager goes idle straight from a drag while on the last question.
      private boolean pageSettled;

      @Override
      public void onPageScrollStateChanged(int state) {
        switch (state) {
          case ViewPager.SCROLL_STATE_IDLE:
            // A failure here, such as missing data, is printed and ignored rather than breaking
            // scrolling.
            try {
              if (!pageSettled
                  && currentIndex == prepareModule.getData().getQuestionList().size() - 1) {
                prepareModule.advanceToNext();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            pageSettled = true;
            break;
          case ViewPager.SCROLL_STATE_DRAGGING:
            pageSettled = false;
            break;
          case ViewPager.SCROLL_STATE_SETTLING:
            pageSettled = true;
            break;
          default:
            break;
        }
      }
    });
    questionPager.setAdapter(questionAdapter);

    teacherPlayButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tapping the teacher replays the current question unless a judgement or load is in
        // progress.
        if (inputBlocked || loading) {
          return;
        }
        startQuestion();
      }
    });

    recordButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (inputBlocked || loading) {
          return;
        }
        // A tap that stops a running or timed-out recording may first show the one-time hand
        // guide.
        if (prepareModule.getState() == PrepareModule.START_RECORD_STATE
            || prepareModule.getState() == PrepareModule.RECORD_TIME_OUT_STATE) {
          showHandGuide();
        }
        toggleRecord("FROM_BUTTON_CLICK");
      }
    });

    replayButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (inputBlocked || loading) {
          return;
        }
        // A tap that pauses a running replay may first show the one-time hand guide.
        if (prepareModule.getState() == PrepareModule.REPLAY_RECORD_STATE) {
          showHandGuide();
        }
        togglePlayback();
      }
    });

    // Enlarges the area that accepts taps for the small exit icon.
    ViewUtils.expandTouchArea(exitButton);
    exitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getActivity().onBackPressed();
      }
    });

    loadingImage.setVisibility(View.GONE);
    teacherPlayButton.setEnabled(true);
    teacherPlayCtrIcon.setVisibility(View.GONE);
    replayButton.setEnabled(false);
    replayButton.getHierarchy().setPlaceholderImage(getResources().getDrawable(R.drawable.teach_prepare_playback));
    recordButton.setEnabled(false);
    recordButton.getHierarchy()
        .setPlaceholderImage(getResources().getDrawable(R.drawable.teach_record_grey));
  }

  /**
   * Receives the module's events. State changes are posted to the root view so the UI switch runs
   * on the UI thread.
   */
  private PrepareModule.PrepareCallback prepareListener = new PrepareModule.PrepareCallback() {
    @Override
    public void onDataLoaded() {
      // Assumes a non-empty question list, because the first question's text is read with get(0).
      backgroundView.setImageURI(prepareModule.getData().getBackgroundUrl());
      questionAdapter.setQuestions(prepareModule.getData().getQuestionList());
      questionText
          .setText(prepareModule.getData().getQuestionList().get(0).getDesc());
      starView.resetStars();
      teacherPlayButton.setImageURI(prepareModule.getData().getTeacherPicUrl());
    }

    @Override
    public void onStateChanged(final int state) {
      // While the fragment is stopped, state changes are dropped, so the buttons are not updated
      // in the background.
      if (isDetached() || paused) {
        return;
      }
      rootView.post(new Runnable() {
        @Override
        public void run() {
          switch (state) {
            case PrepareModule.IDLE_STATE:
              Logger.d("PART_UPLOAD",
                  "current state: PrepareModule.IDLE_STATE");
              stopPlayback();
              teacherPlayCtrIcon.setVisibility(View.VISIBLE);
              teacherPlayCtrIcon.setImageResource(R.drawable.teach_laba);

              break;
            case PrepareModule.TEACHER_READ_STATE:
              Logger.d("PART_UPLOAD",
                  "current state: PrepareModule.TEACHER_READ_STATE");
              stopPlayback();
              teacherPlayButton.setEnabled(true);
              teacherPlayCtrIcon.setVisibility(View.GONE);
              if (prepareModule.hasRecording()) {
                replayButton.setEnabled(true);
                replayButton.getHierarchy()
                    .setPlaceholderImage(getResources().getDrawable(R.drawable.teach_prepare_playback_normal));
              } else {
                replayButton.setEnabled(false);
                replayButton.getHierarchy()
                    .setPlaceholderImage(getResources().getDrawable(R.drawable.teach_prepare_playback));
              }

              recordButton.setEnabled(false);
              recordButton.getHierarchy()
                  .setPlaceholderImage(getResources().getDrawable(R.drawable.teach_record_grey));
              break;
            // The beep plays and then toggleRecord runs. Because the state is not START_RECORD or
            // RECORD_TIME_OUT, toggleRecord starts the recording countdown without a tap.
            case PrepareModule.TEACHER_READ_FINISH_STATE:
              Logger.d("PART_UPLOAD",
                  "current state: PrepareModule.TEACHER_READ_FINISH_STATE");
              if (progressAnimator != null) {
                progressAnimator.end();
              }
              donutProgress.setProgress(0f);
              teacherPlayCtrIcon.setVisibility(View.VISIBLE);
              teacherPlayCtrIcon.setImageResource(R.drawable.teach_laba);
              playSound(SOUND_DI);
              toggleRecord("FROM_TEACHER_READ_FINISHED");

              break;
            case PrepareModule.START_RECORD_STATE:
              Logger.d("PART_UPLOAD",
                  "current state: PrepareModule.START_RECORD_STATE");
              // Counts one attempt each time recording begins; onStarCountChanged reads this
              // count.
              recordAttempts++;
              teacherPlayButton.setEnabled(true);
              recordButton.setEnabled(true);
              if (prepareModule.hasRecording()) {
                replayButton.setEnabled(true);
                replayButton.getHierarchy()
                    .setPlaceholderImage(getResources().getDrawable(R.drawable.teach_prepare_playback_normal));
              } else {
                replayButton.setEnabled(false);
                replayButton.getHierarchy()
                    .setPlaceholderImage(getResources().getDrawable(R.drawable.teach_prepare_playback));
              }
              break;
            case PrepareModule.STOP_RECORD_STATE:
              Logger.d("PART_UPLOAD",
                  "current state: PrepareModule.STOP_RECORD_STATE");
              // The replay button is only turned on here if a recording exists; otherwise it keeps
              // its current state.
              if (prepareModule.hasRecording()) {
                replayButton.setEnabled(true);
                replayButton.getHierarchy()
                    .setPlaceholderImage(getResources().getDrawable(R.drawable.teach_prepare_playback_normal));
              }
              break;
            case PrepareModule.REPLAY_RECORD_STATE:
              Logger.d("PART_UPLOAD",
                  "current state: PrepareModule.REPLAY_RECORD_STATE");
              teacherPlayButton.setEnabled(true);
              recordButton.setEnabled(true);
              recordButton.getHierarchy()
                  .setPlaceholderImage(getResources().getDrawable(R.drawable.teach_prepare_record));
              replayButton.setEnabled(true);
              replayButton.getHierarchy()
                  .setPlaceholderImage(getResources().getDrawable(R.drawable.teach_prepare_playback_pause));
              break;
            case PrepareModule.REPLAY_RECORD_FINISHED:
              Logger.d("PART_UPLOAD",
                  "current state: PrepareModule.REPLAY_RECORD_FINISHED");
              teacherPlayButton.setEnabled(true);
              recordButton.setEnabled(true);
              recordButton.getHierarchy()
                  .setPlaceholderImage(getResources().getDrawable(R.drawable.teach_prepare_record));
              replayButton.setEnabled(true);
              replayButton.getHierarchy()
                  .setPlaceholderImage(getResources()
                      .getDrawable(R.drawable.teach_prepare_playback_normal));
              break;
            case PrepareModule.RECORD_TIME_OUT_STATE:
              Logger.d("PART_UPLOAD",
                  "current state: PrepareModule.RECORD_TIME_OUT_STATE");
              // In this state toggleRecord takes its stop branch, using the code for the timeout
              // source.
              toggleRecord("FROM_RECORD_TIMEOUT");
              break;
            default:
              break;
          }
        }
      });
    }

    @Override
    public void onDurationReady(long timeMs) {
      // Zero or negative durations leave the donut untouched. For a value such as 4000 ms, the
      // donut fills by 25 every second.
      if (timeMs <= 0) {
        return;
      }
      progressAnimator = ValueAnimator.ofInt(0, 100).setDuration(timeMs);
      progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          int value = (int) animation.getAnimatedValue();
          donutProgress.setProgress(value);
        }
      });
      progressAnimator.start();
    }

    @Override
    public void onRecordingStarted() {
      // Shows the rotating loading image and sets loading, so button taps are ignored until
      // onFinished.
      rootView.post(new Runnable() {
        @Override
        public void run() {
          loading = true;
          loadingImage.setVisibility(View.VISIBLE);
          Animation shake = AnimationUtils
              .loadAnimation(getContext(), R.anim.teach_rotate);
          if (shake != null) {
            loadingImage.startAnimation(shake);
          }

        }
      });
    }

    @Override
    public void onFinished() {
      rootView.post(new Runnable() {
        @Override
        public void run() {
          loading = false;
          loadingImage.setVisibility(View.GONE);
          loadingImage.clearAnimation();
        }
      });
    }

    /**
     * Callback after judgement finished
     *
     * @param star star count
     */
    @Override
    public void onStarCountChanged(int star) {
      // Judgements are ignored while stopped, and while idle or during the teacher read.
      if (isDetached() || paused) {
        return;
      }
      int state = prepareModule.getState();
      if (state == PrepareModule.IDLE_STATE || state == PrepareModule.TEACHER_READ_STATE) {
        return;
      }
      // Blocks input for one second. The empty observable completes after the delay on the main
      // thread and lifts the block.
      inputBlocked = true;
      interceptTouchView.setVisibility(View.VISIBLE);
      Observable
          .empty()
          .delay(1, TimeUnit.SECONDS)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
              inputBlocked = false;
              interceptTouchView.setVisibility(View.GONE);
            }
          }).subscribe();
      // The switch below decides whether this result advances and which clip plays. The value 0,
      // as for zero stars, plays nothing.
      boolean advance = false;
      int sound = 0;
      List<PrepareListResponse.Question> questionList = prepareModule.getData().getQuestionList();
      // Stores the stars on the question so that returning to its page shows them again.
      if (questionList != null && questionList.size() > currentIndex) {
        questionList.get(currentIndex).setStarCount(star);
      }

      starView.animateStars(star);
      // With 3 stars the question advances with "excellent", and with 2 stars it advances with
      // "good job". With 1 star and a count of 1, "so close" plays and the question replays after
      // one second; once the count reaches 2, a single star advances. Zero or any other value
      // neither advances nor replays.
      switch (star) {
        case 3:
          sound = SOUND_EXCELLENT;
          advance = true;
          recordAttempts = 0;
          break;
        case 1:
          // After two tries a single star still moves on; otherwise the question is read again
          if (recordAttempts >= 2) {
            sound = SOUND_GOOD_JOB;
            advance = true;
            recordAttempts = 0;
          } else {
            sound = SOUND_SO_CLOSE;
            // Lifts the block and replays the question once the one-second feedback window has
            // passed.
            rootView.postDelayed(new Runnable() {
              @Override
              public void run() {
                inputBlocked = false;
                interceptTouchView.setVisibility(View.GONE);
                startQuestion();
              }
            }, 1000l);
          }

          break;
        case 2:
          sound = SOUND_GOOD_JOB;
          advance = true;
          recordAttempts = 0;
          break;
        default:
          break;
      }
      playSound(sound);
      // Adds the stars to the gem total shown on screen. For example, "5" plus 2 stars becomes
      // "7". Text that does not parse counts as 0.
      int gem = 0;
      try {
        gem = Integer.parseInt(gemCountText.getText().toString());
      } catch (Exception e) {
        e.printStackTrace();
      }
      gem += star;
      gemCountText.setText(gem + "");
      if (advance) {
        // Only results that advance ask the module for the next question; other results leave the
        // current page in place.
        prepareModule.scheduleNextQuestion();
      }

    }

    @Override
    public void onError(String message) {
      // Every error shows the same fixed toast, whatever the message.
      DisplayUtils.showToast(getContext(), "网络错误");
    }

    // Called with the next question index. An index inside the list moves the pager, which runs
    // onPageSelected. An index equal to or past the list size ends the chapter and shows the
    // overlay.
    @Override
    public void onQuestionChanged(int index) {
      if (paused) {
        return;
      }
      if (index >= prepareModule.getData().getQuestionList().size()) {
        // Setting this makes onDestroy skip its "not finished" event, so the chapter is not
        // reported twice.
        chapterFinished = true;
        Map<String, Object> params = new HashMap<>();
        params.put("duration", (SystemClock.uptimeMillis() - enterTimeMillis) / 1000);
        params.put("chapter_finished", "yes");
        params.put("phase", "pre");
        params.put("lesson_id", lectureId);
        EventLogger.logEvent("finish_main_video", params, true);
        prepareModule.pause();
        if (progressAnimator != null) {
          progressAnimator.cancel();
        }
        // Tip counters and the enabled flag are reset so that a redo starts with the small tip
        // again.
        resetTip();
        exitButton.setVisibility(View.GONE);

        final PrepareCompleteView completeView = new PrepareCompleteView(getContext());
        completeView.setLectureId(lectureId);
        completeView.setListener(new PrepareCompleteView.PrepareCompleteListener() {
          @Override
          public void onDismissClicked() {
            if (hostActivity != null) {
              hostActivity.finish();
            }
          }

          @Override
          public void onRedoClicked() {
            prepareModule.clearRecordings();
            gemCountText.setText("0");
            exitButton.setVisibility(View.VISIBLE);
            rootView.removeView(completeView);
            if (currentIndex != 0) {
              currentIndex = 0;
              questionPager.setCurrentItem(0);
            } else {
              startQuestion();
            }
            chapterFinished = false;
            enterTimeMillis = SystemClock.uptimeMillis();
            Map<String, Object> params = new HashMap<>();
            params.put("phase", "pre");
            params.put("lesson_id", lectureId);
            params.put("enter_from", "replay");
            EventLogger.logEvent("enter_main_video", params, true);
          }

          @Override
          public void onHaveClassClicked(@LectureStatus.Status final int status) {
            if (hostActivity != null) {
              boolean allGranted = PermissionManager.getInstance().hasPermissions(
                  AppContext.getInstance(), new String[]{
                  Manifest.permission.CAMERA,
                  Manifest.permission.RECORD_AUDIO,
                  Manifest.permission.WRITE_EXTERNAL_STORAGE}
              );
              switch (status) {
                case 3:
                  openClassReport();
                  break;
                case 2:
                  openHomework();
                  break;
                case 0:
                  openClassActivity();
                  break;
                default:
                  break;
              }
              if (allGranted) {
                hostActivity.finish();
              }
            }
          }
        });
        // Both -1 values are MATCH_PARENT, so the overlay covers the whole root view.
        rootView.addView(completeView, -1, -1);
      } else {
        questionPager.setCurrentItem(index);
      }
    }

    @Override
    public void onVolumeLow(boolean isVolumeLow) {
      // Only reports of low volume show a tip; a report that volume is fine hides nothing.
      if (isVolumeLow && !isDetached()) {
        showVolumeTip();
      }
    }
  };
  /**
   * Set in onStop and cleared in onStart.
   */
  private boolean paused = false;
  private String lessonEnterFrom;
  /**
   * The running countdown subscription, or null.
   */
  private Disposable countdownDisposable;
  /**
   * True when onPause disposed a countdown that had not yet terminated. onResume then restarts the
   * countdown from 3.
   */
  private boolean countdownInterrupted;
  /**
   * True once the completion overlay has shown; redo clears it again.
   */
  private boolean chapterFinished;

  @Override
  protected void initData(Bundle savedInstanceState) {
    initAnimators();
    // Reads the intent with fallbacks. A missing lecture_id falls back to the lesson_id string
    // ("42" becomes 42, while "abc" stays -1). Teacher and title come from LectureInfo2 when
    // missing, and the entry source falls back to "from". The session id must be set before
    // loadQuestions.
    lectureId = hostActivity.getIntent().getLongExtra("lecture_id", -1);
    teacherId = hostActivity.getIntent().getLongExtra("teacher_id", -1);
    lessonEnterFrom = hostActivity.getIntent().getStringExtra("lesson_enter_from");
    lectureTitle = hostActivity.getIntent().getStringExtra("lecture_title");
    if (lectureId == -1) {
      String id = hostActivity.getIntent().getStringExtra("lesson_id");
      if (!TextUtils.isEmpty(id)) {
        try {
          lectureId = Long.valueOf(id);
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
    }
    if (teacherId == -1) {
      teacherId = LectureInfo2.getTeacherId(lectureId);
    }
    if (TextUtils.isEmpty(lectureTitle)) {
      lectureTitle = LectureInfo2.getLectureTitle(lectureId);
    }
    if (TextUtils.isEmpty(lessonEnterFrom)) {
      lessonEnterFrom = hostActivity.getIntent().getStringExtra("from");
    }
    prepareModule.setSessionId(lectureId);
    prepareModule.loadQuestions();

    Map<String, Object> params = new HashMap<>();
    params.put("phase", "pre");
    params.put("lesson_id", lectureId);
    params.put("enter_from", lessonEnterFrom);
    EventLogger.logEvent("enter_main_video", params, true);
    // The countdown starts right away, and its completion plays the current question.
    startCountdown();
  }

  @Override
  protected void initListener() {
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Logs an unfinished exit with the elapsed seconds, unless the chapter-finished event was
    // already sent.
    if (!chapterFinished) {
      Map<String, Object> params = new HashMap<>();
      params.put("duration", (SystemClock.uptimeMillis() - enterTimeMillis) / 1000);
      params.put("chapter_finished", "no");
      params.put("phase", "pre");
      params.put("lesson_id", lectureId);
      EventLogger.logEvent("finish_main_video", params, true);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    stopVolumeAnimation();
    if (progressAnimator != null) {
      progressAnimator.end();
      donutProgress.setProgress(0f);
    }
    if (countdownDisposable != null) {
      // isDisposed is false only while the countdown has not terminated, so a countdown that
      // already finished is not restarted on resume.
      countdownInterrupted = !countdownDisposable.isDisposed();
      countdownDisposable.dispose();
      countdownDisposable = null;
    }
    teacherPlayButton.setEnabled(true);
    recordButton.setEnabled(true);
    replayButton.setEnabled(true);
    // Leaves the module paused on the question that was on screen.
    prepareModule.pauseAtQuestion(currentIndex);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (countdownInterrupted) {
      countdownInterrupted = false;
      startCountdown();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    paused = false;
  }

  @Override
  public void onStop() {
    super.onStop();
    // While paused is true, state and judgement callbacks are ignored. The flag is cleared again
    // in onStart().
    paused = true;
    stopPlayback();
  }

  /**
   * Restarts the current question. A running recording is stopped first. If the teacher is already
   * reading, nothing more happens, so the audio is not restarted.
   */
  private void startQuestion() {
    stopVolumeAnimation();
    if (prepareModule.getState() == PrepareModule.START_RECORD_STATE) {
      prepareModule.stopRecording(2);
    }
    if (prepareModule.getState() == PrepareModule.TEACHER_READ_STATE) {
      return;
    }
    prepareModule.playQuestion(currentIndex);
  }

  private void stopVolumeAnimation() {
    // These guards make stopping and starting idempotent, so the rings' visibility only changes on
    // a real transition.
    if (volumeAnimatorSet == null || !volumeAnimatorSet.isRunning()) {
      return;
    }
    volumeAnimatorSet.cancel();
    volumeCircle2.setVisibility(View.INVISIBLE);
    volumeCircle1.setVisibility(View.INVISIBLE);
  }

  private void startVolumeAnimation() {
    if (volumeAnimatorSet == null || volumeAnimatorSet.isRunning()) {
      return;
    }
    volumeCircle2.setVisibility(View.VISIBLE);
    volumeCircle1.setVisibility(View.VISIBLE);
    volumeAnimatorSet.start();
  }

  /**
   * When not recording, it starts the rings, begins the recording countdown and shows the stop
   * icon. Otherwise it stops the rings and stops recording with a code chosen by the source. Any
   * other source, such as the teacher-read callback, stops nothing in the module, though the
   * record icon is still reset.
   */
  private void toggleRecord(String source) {
    if (prepareModule.getState() != PrepareModule.START_RECORD_STATE &&
        prepareModule.getState() != PrepareModule.RECORD_TIME_OUT_STATE) {
      startVolumeAnimation();
      prepareModule.startRecordingCountdown();
      recordButton.getHierarchy()
          .setPlaceholderImage(getResources().getDrawable(R.drawable.teach_record_stop));
    } else {

      stopVolumeAnimation();
      switch (source) {
        case "FROM_RECORD_TIMEOUT":
          // 录音计时时间到结束
          prepareModule.stopRecording(7);
          break;
        case "FROM_BUTTON_CLICK":
          // 手动点击按钮结束
          prepareModule.stopRecording(1);
          break;
        default:
          break;
      }
      recordButton.getHierarchy()
          .setPlaceholderImage(getResources().getDrawable(R.drawable.teach_prepare_record));
    }
  }

  /**
   * The module is paused first. Then a running replay is finished, or else the recording is
   * played, and the icon switches between play and pause.
   */
  private void togglePlayback() {
    stopVolumeAnimation();
    prepareModule.pause();
    if (prepareModule.getState() == PrepareModule.REPLAY_RECORD_STATE) {
      // 已经开始播放录音，再次点击暂停播放
      prepareModule.finishPlayback();
      replayButton.getHierarchy()
          .setPlaceholderImage(getResources().getDrawable(R.drawable.teach_prepare_playback_normal));
    } else {
      prepareModule.playRecording();
      replayButton.getHierarchy()
          .setPlaceholderImage(getResources().getDrawable(R.drawable.teach_prepare_playback_pause));
    }
  }

  // Shows a 3-2-1-go countdown, then starts the current question
  private void startCountdown() {
    // intervalRange emits 0 to 3, one per second, starting at once; the map turns these into 3, 2,
    // 1 and 0, and each shows an asset image sized in dp. The delay keeps "go" visible for a
    // second, so completion arrives at about 4 s. doAfterTerminate does not run on dispose, so an
    // interrupted countdown never plays the question.
    countdownDisposable = Flowable.intervalRange(0, 4, 0, 1, TimeUnit.SECONDS)
        .onBackpressureDrop()
        .observeOn(AndroidSchedulers.mainThread())
        .map(new Function<Long, Long>() {
          @Override
          public Long apply(Long at) throws Exception {
            return 3 - at;
          }
        })
        .doOnNext(new Consumer<Long>() {
          @Override
          public void accept(Long along) throws Exception {
            Logger.e(logTag, "along=" + along);
            // After detach the context is null and the frame is skipped.
            if (getContext() == null) {
              return;
            }
            Uri uri = null;
            ResizeOptions resizeOption = null;
            if (along == 3) {
              uri = Uri.parse("asset:///images/teach_countdown_3.png");
              resizeOption =
                  ResizeOptions.forDimensions((int) DisplayUtils.dpToPx(getContext(), 90),
                      (int) DisplayUtils.dpToPx(getContext(), 134));
            } else if (along == 2) {
              uri = Uri.parse("asset:///images/teach_countdown_2.png");
              resizeOption =
                  ResizeOptions.forDimensions((int) DisplayUtils.dpToPx(getContext(), 93),
                      (int) DisplayUtils.dpToPx(getContext(), 135));
            } else if (along == 1) {
              uri = Uri.parse("asset:///images/teach_countdown_1.png");
              resizeOption =
                  ResizeOptions.forDimensions((int) DisplayUtils.dpToPx(getContext(), 90),
                      (int) DisplayUtils.dpToPx(getContext(), 130));
            } else if (along == 0) {
              uri = Uri.parse("asset:///images/teach_countdown_go.png");
              resizeOption =
                  ResizeOptions.forDimensions((int) DisplayUtils.dpToPx(getContext(), 293),
                      (int) DisplayUtils.dpToPx(getContext(), 128));
            }
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(resizeOption)
                .build();
            enterImage.setImageRequest(imageRequest);
          }
        })
        .delay(1, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .doOnComplete(new Action() {

          @Override
          public void run() throws Exception {
            enterImage.setVisibility(View.GONE);
          }
        }).doAfterTerminate(new Action() {
      @Override
      public void run() throws Exception {
        // After the countdown, it hides the overlay, shows the exit button, plays the question and
        // records that the prepare phase was entered.
        enterImage.setVisibility(View.GONE);

        exitButton.setVisibility(View.VISIBLE);
        prepareModule.playQuestion(currentIndex);
        if (lectureId != -1) {
          ProgressProvider.getInstance().submitPrepare(lectureId);
        }
        LectureInfo2.markPrepareEntered(lectureId);
      }
    }).subscribe();
  }

  /**
   * Shows the hand guide only while the "hand_guide" preference is false. The stub is inflated on
   * first use, and the flag is written after the guide starts, so later calls are filtered out.
   */
  private void showHandGuide() {
    Observable.just("hand_guide")
        .map(new Function<String, Boolean>() {
          @Override
          public Boolean apply(String s) throws Exception {
            Logger.e(logTag, "apply " + s + "," + PreferenceStore.getGuidePrefs(getContext())
                .getBoolean("hand_guide", false));
            return PreferenceStore.getGuidePrefs(getContext())
                .getBoolean("hand_guide", false);
          }
        }).filter(new Predicate<Boolean>() {
      @Override
      public boolean test(Boolean b) throws Exception {
        return !b;
      }
    }).observeOn(AndroidSchedulers.mainThread())
        .doOnNext(new Consumer<Boolean>() {
          @Override
          public void accept(Boolean s) throws Exception {
            if (guideHandView == null) {
              ViewStub viewStub = rootView.findViewById(R.id.guide_hand_view_stub);
              guideHandView = viewStub.inflate();
            }
            LottieAnimationView lottieAnimationView = guideHandView
                .findViewById(R.id.guide_hand_view);
            lottieAnimationView.setImageAssetsFolder("images/");
            lottieAnimationView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                guideHandView.setVisibility(View.GONE);
              }
            });
            lottieAnimationView.playAnimation();
          }
        }).observeOn(Schedulers.trampoline())
        .doAfterNext(new Consumer<Boolean>() {
          @Override
          public void accept(Boolean s) throws Exception {
            PreferenceStore.getGuideEditor(getContext())
                .putBoolean("hand_guide", true)
                .commit();
          }
        }).subscribeOn(Schedulers.trampoline())
        .subscribe();
  }

  // 提示音量小
  private void showVolumeTip() {
    // Each call bumps tipShowCount. The first two calls show a small image that hides after 3 s.
    // Later calls show a closable banner, unless it was closed since the last resetTip.
    if (getContext() == null) {
      return;
    }
    tipShowCount++;
    if (tipShowCount < 3) {
      if (tipImage == null) {
        tipImage = new ImageView(hostActivity);
        tipImage.setImageResource(R.drawable.teach_once_tip);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightToRight = backgroundView.getId();
        layoutParams.bottomToBottom = backgroundView.getId();
        layoutParams.bottomMargin = (int) DisplayUtils.dpToPx(getContext(), 70);
        rootView.addView(tipImage, layoutParams);
      } else {
        tipImage.setVisibility(View.VISIBLE);
      }
      Observable.empty()
          .delay(3, TimeUnit.SECONDS)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
              tipImage.setVisibility(View.GONE);
            }
          }).subscribe();
    } else if (volumeTipEnabled) {
      if (lowVolumeView == null) {
        lowVolumeView = new TipView(hostActivity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lowVolumeView.setListener(new TipView.OnCloseListener() {
          @Override
          public void onClose() {
            // Closing the banner turns it off until resetTip runs at chapter end.
            volumeTipEnabled = false;
            rootView.removeView(lowVolumeView);
            lowVolumeView = null;
          }
        });
        rootView.addView(lowVolumeView, lp);
      } else {
        lowVolumeView.setVisibility(View.VISIBLE);
      }
    }
    // A persisted count picks the event label, independent of tipShowCount. For example, a stored
    // 2 becomes 3, logs "banner_alert" and saves 3. Values past 3 are not saved, so the stored
    // count stays at 3.
    int count = PreferenceStore.getStatsPrefs(getContext())
        .getInt("prepare_voice_alert_count", 0);
    count++;
    Map<String, Object> params = new HashMap<>();
    params.put("first_time", count < 3 ? "window_alert" : "banner_alert");
    EventLogger.logEvent("vol_low_notification_preview", params);
    if (count <= 3) {
      PreferenceStore.getStatsEditor(getContext())
          .putInt("prepare_voice_alert_count", count).apply();
    }
  }

  /**
   * False after the banner is closed; resetTip sets it back to true.
   */
  private boolean volumeTipEnabled = true;

  /**
   * Runs at chapter end so that the tips start again from the small image on a redo.
   */
  private void resetTip() {
    tipShowCount = 0;
    volumeTipEnabled = true;

    DisplayUtils.setViewVisibility(tipImage, View.GONE);
    DisplayUtils.setViewVisibility(lowVolumeView, View.GONE);
  }

  private void openClassActivity() {
    // Opens the class route, passing lecture id, teacher id, title and "prepare" as the entry
    // source.
    com.bytedance.router.h.a(getContext(), "//teach/have_class").a("lecture_id",
        lectureId).a(
        "teacher_id",
        teacherId).a("lecture_title", lectureTitle).a("lesson_enter_from", "prepare")
        .a();
  }

  private void openHomework() {
    // Opens the homework route with the lecture and teacher ids and "prepare" as both the homework
    // and lesson source.
    com.bytedance.router.h.a(getContext(), "//teach/homework")
        .a("lecture_id", lectureId).a("teacher_id", teacherId)
        .a("homework_from", "prepare").a("lesson_enter_from", "prepare").a();
  }

  private void openClassReport() {
    // Opens the class report route, passing the lecture id under the "lesson_id" key.
    com.bytedance.router.h.a(getContext(), "//teach/classreport")
        .a("lesson_id", lectureId).a();
  }
}
