/*
 * Drives the speaking practice end to end: each test signs in, opens the home screen, then reaches
 * PrepareActivity either by tapping a lecture card, which goes through the permission request, or
 * by granting permissions and taking the route directly. Answers come from WAV resources fed to
 * Microphone. Waits go through until, which lets the app's clock run until a visible condition
 * holds. Assertions read the views, the media URIs that MediaDecoder lists as opened, the router's
 * log lines and how often Backend served each request. The field host is shared by a test's
 * helpers; leave finishes any practice still on top so it does not outlive its test.
 */
package com.edu.android.aikid.teach.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.android.aikid.R;
import com.edu.android.aikid.activity.MainActivity;
import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.launch.Host;
import com.edu.android.aikid.launch.MediaDecoder;
import com.edu.android.aikid.launch.Microphone;
import com.edu.android.aikid.launch.Screens;
import com.edu.android.aikid.teach.LectureInfo2;
import com.edu.android.aikid.teach.entity.LectureListData;
import com.edu.android.aikid.teach.entity.LectureListInfo;
import com.edu.android.aikid.teach.provider.LectureProvider;
import com.edu.android.aikid.teach.router.PermissionRouteInterceptor;
import com.edu.android.common.prefs.PreferenceStore;
import com.edu.android.common.provider.ProviderCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The speaking practice (//teach/prepare behind the permission gate), started from the home screen
 * as the user does, against the backend stand-in, with the child's answers fed to the microphone
 * (src/test/resources/microphone).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class PrepareFragmentTest {
    /**
     * The exact served line of a successful score upload; served counts its occurrences to tell
     * how many answer segments were scored.
     */
    private static final String SCORE = "POST /data-edu/prepare/v1/score/ -> err_no 0";

    /**
     * As a rule field it is built anew for each test instance, and its server keeps the list of
     * served requests that served counts.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * Built with true here; the denied-permission test swaps in a Host built with false before
     * anything starts.
     */
    private Host host = new Host(true);

    @Before
    public void microphone() {
        // Runs before every test so that each test's Microphone.speak call and the app's recorder
        // see it; the failing-microphone test replaces the audio source afterwards.
        Microphone.install();
    }

    /** The child leaves the practice: its recorder, player and timers stop with it. */
    @After
    public void leave() {
        // Only a practice still on top is finished, and settle lets its teardown run before the
        // test ends; a home screen on top is left as it is.
        if (host.top() instanceof PrepareActivity) {
            host.top().finish();
            host.settle();
        }
    }

    /** The home screen of the seed's first user, with the profile that the sign-in stored. */
    private Activity startHome() {
        // Signing in before the launcher intent starts means the home screen opens already signed
        // in.
        Host.signIn("demo-session-1", 10001, "小明", "11", "1");
        return host.start(Host.launcherIntent());
    }

    /** The practice of a lecture, through its route from the home screen (microphone and storage granted). */
    private void practice(long lectureId) {
        // Camera, microphone and storage are granted to the app before the route is taken, unlike
        // the tests that go through a lesson card and its permission request.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.bytedance.router.h.a(host.top(), "//teach/prepare").a("lecture_id", lectureId).a();
        // The route may open the screen after some clock time, so the practice is waited for
        // rather than checked at once.
        until(() -> host.top() instanceof PrepareActivity);
    }

    /** The app runs, with time passing on its clock, until the condition holds. */
    private void until(BooleanSupplier condition) {
        // Every wait in these tests passes the same 20 ms step, so all of them let time pass on
        // the app's clock the same way.
        host.run(condition, Duration.ofMillis(20));
    }

    private View view(int id) {
        return host.top().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static String sound(int raw) {
        // Builds the URI form that MediaDecoder.opened lists for raw resources, so contains checks
        // match; sound(R.raw.di) is the package name followed by the numeric id of di.
        return "android.resource://" + Host.app().getPackageName() + "/" + raw;
    }

    private int served(String request) {
        // Counts exact matches only, so the same request answered with any other err_no is not
        // counted.
        return Collections.frequency(backend.server.served(), request);
    }

    /** The resource a view's background or image was made from. */
    private static int drawn(View view) {
        // An ImageView is judged by its drawable, any other view by its background; the shadow
        // reports the resource id it was created from.
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground())
                .getCreatedFromResId();
    }

    private int[] stars() {
        View stars = view(R.id.star_view);
        // One entry per star in the order one, two, three; a hidden star gives 0, so a question
        // with no stars shown equals new int[3], full marks give three star ids and one star gives
        // a star followed by two grey ones.
        int[] drawn = new int[3];
        for (int i = 0; i < 3; i++) {
            View star = stars.findViewById(new int[]{R.id.star_one, R.id.star_two, R.id.star_three}[i]);
            drawn[i] = star.getVisibility() == View.VISIBLE ? drawn(star) : 0;
        }
        return drawn;
    }

    /** The low-volume image tip over the practice, if it shows. */
    private boolean tipShows() {
        // The tip is looked for among the siblings of teach_bg_view: a visible ImageView drawn
        // from teach_once_tip.
        ViewGroup root = (ViewGroup) view(R.id.teach_bg_view).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ImageView && child.getVisibility() == View.VISIBLE
                    && drawn(child) == R.drawable.teach_once_tip) {
                return true;
            }
        }
        return false;
    }

    private boolean completed() {
        // The completion overlay is recognised by a view named re_prepare_tv anywhere on the top
        // screen.
        return Screens.find(host.top(), "re_prepare_tv") != null;
    }

    /** The screen that the app's route opened last (the router's line names it), its intent, and back to the screen below. */
    private Intent opened(String route) {
        // First waits until something other than the practice or home is on top.
        until(() -> !(host.top() instanceof PrepareActivity || host.top() instanceof MainActivity));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SmartRouter");
        String last = logs.get(logs.size() - 1).msg;
        Activity target = host.top();
        // The last SmartRouter line must start with "open", the route and a space, and end with
        // the class now on top, which ties the opened screen to that route.
        assertTrue(last, last.startsWith("open " + route + " ") && last.endsWith(" -> " + target.getClass().getName()));
        // The target is finished and settled so that the screen below is back on top; its intent
        // is still read afterwards for its extras.
        target.finish();
        host.settle();
        return target.getIntent();
    }

    private void tapLessonButton(int card) {
        RecyclerView lectures = host.top().findViewById(R.id.recyclerview);
        // card is an adapter position; findViewHolderForAdapterPosition returns null for a card
        // that is not laid out, so the card must be on screen at the configured 1280x720 size.
        host.tap(lectures.findViewHolderForAdapterPosition(card).itemView.findViewById(R.id.lesson_button));
    }

    @Test
    public void theGateAsksForTheMicrophoneAndStorageThenOpensThePracticeWithTheRoutesExtras() {
        Activity home = startHome();
        tapLessonButton(1);
        until(() -> host.top() instanceof PrepareActivity);
        // Only the microphone and storage are asked for, not the camera.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertTrue(Host.logged("SmartRouter", "route //teach/prepare taken by " + PermissionRouteInterceptor.class.getName()));
        Intent intent = host.top().getIntent();
        // Card 1 leads to lecture 1002, with its teacher, title and entry point passed on as
        // extras.
        assertEquals(1002, intent.getLongExtra("lecture_id", -1));
        assertEquals(2, intent.getLongExtra("teacher_id", -1));
        assertEquals("Unit 1 Lesson 2 Colours", intent.getStringExtra("lecture_title"));
        assertEquals("cover", intent.getStringExtra("lesson_enter_from"));
        until(() -> "I like red.".equals(text(R.id.teach_tv)));
    }

    @Test
    public void aDeniedPermissionLeavesTheChildOnTheHomeScreen() {
        // Replaced before startHome, so the denying Host handles the permission request.
        host = new Host(false);
        Activity home = startHome();
        tapLessonButton(1);
        // Checked at once without waiting: a denied request keeps the home screen on top.
        assertSame(home, host.top());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertTrue(Host.logged("AnalyticsUtils", "show_microphone_alert"));
        assertTrue(Host.logged("SmartRouter", "onDenied android.permission.RECORD_AUDIO==>//teach/prepare"));
        // The practice's lecture list is never fetched when the gate denies.
        assertEquals(0, served("GET /data-edu/prepare/list/ -> err_no 0"));
    }

    @Test
    public void aQuestionCountsDownPlaysTheExampleRecordsIsScoredAndThreeStarsMoveOn() {
        // The answer file is set before the practice starts, so the first recording already hears
        // it.
        Microphone.speak("/microphone/speech.wav");
        startHome();
        practice(1002);
        // 3, 2, 1, go over the question; then the exit button shows and the practice is entered
        assertEquals(View.VISIBLE, view(R.id.enter_iv).getVisibility());
        assertEquals(View.GONE, view(R.id.exit_iv).getVisibility());
        until(() -> view(R.id.exit_iv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.enter_iv).getVisibility());
        // Entering the practice sends one commit, after which the local status of 1002 reads as
        // prepared.
        until(() -> served("POST /data-edu/prepare/commit/ -> err_no 0") == 1);
        assertTrue(LectureInfo2.getLectureStatus(1002).isPrepareDone());

        // the teacher's example (a video of the engine), then the beep, then the child answers
        until(() -> MediaDecoder.opened().contains(sound(R.raw.di)));
        List<String> media = MediaDecoder.opened();
        // The first medium opened is the teacher's example, before the beep sound di.
        assertTrue(media.toString(), media.get(0).endsWith("/media/silence.m4a"));
        // Three gems follow a three-star answer.
        until(() -> "3".equals(text(R.id.gem_count_tv)));
        // the segments were scored until an answer that did not ask to wait
        assertTrue(served(SCORE) >= 2);
        int star = R.drawable.teach_read_icon_star;
        assertArrayEquals(new int[]{star, star, star}, stars());
        assertTrue(MediaDecoder.opened().contains(sound(R.raw.excelent)));
        assertFalse(tipShows());

        // three stars: on to the next question, whose example plays
        until(() -> "The sky is blue.".equals(text(R.id.teach_tv)));
        // Index 1 of the pager is the second question.
        assertEquals(1, ((ViewPager) view(R.id.teach_ssviewpager)).getCurrentItem());
        assertArrayEquals(new int[3], stars());
        // The second question opens the same example file, so it appears twice in the opened list.
        until(() -> Collections.frequency(MediaDecoder.opened(), media.get(0)) == 2);
    }

    @Test
    public void aNearSilentAnswerShowsTheLowVolumeTipAndOneStarMovesOnOnlyFromTheSecondTryEndedByHand() {
        Microphone.speak("/microphone/quiet.wav");
        startHome();
        practice(1002);
        // A near-silent answer earns one gem, one star and the so_close sound, and the question
        // stays.
        until(() -> "1".equals(text(R.id.gem_count_tv)));
        assertTrue(tipShows());
        int grey = R.drawable.teach_read_icon_greystar;
        assertArrayEquals(new int[]{R.drawable.teach_read_icon_star, grey, grey}, stars());
        assertTrue(MediaDecoder.opened().contains(sound(R.raw.so_close)));
        assertEquals("I like red.", text(R.id.teach_tv));

        // the question is read again by itself; this time the child taps the record button when
        // done: the hand shows where to tap, once, and the last segment is scored at once
        int scored = served(SCORE);
        until(() -> served(SCORE) > scored);
        view(R.id.record_iv).performClick();
        // One gem from each try gives 2.
        until(() -> "2".equals(text(R.id.gem_count_tv)));
        assertEquals(View.VISIBLE, view(R.id.guide_hand_view).getVisibility());
        assertTrue(PreferenceStore.getGuidePrefs(Host.app()).getBoolean("hand_guide", false));
        // the second try's one star moves on, counted once: what the recorder still delivered after
        // the tap is no answer of its own
        assertTrue(MediaDecoder.opened().contains(sound(R.raw.good_job)));
        until(() -> "The sky is blue.".equals(text(R.id.teach_tv)));
        // Still 2 after moving on: recorder data delivered after the tap added no gem.
        assertEquals("2", text(R.id.gem_count_tv));
    }

    @Test
    public void theChildsRecordingPlaysBack() throws Exception {
        Microphone.speak("/microphone/quiet.wav");
        startHome();
        practice(1002);
        until(() -> "1".equals(text(R.id.gem_count_tv)));
        // while the teacher reads the question again, the child listens to the own answer
        String example = MediaDecoder.opened().get(0);
        // intercept_touch_view going away is waited for as well, so the replay button can be
        // clicked.
        until(() -> Collections.frequency(MediaDecoder.opened(), example) == 2
                && view(R.id.intercept_touch_view).getVisibility() == View.GONE);
        assertTrue(view(R.id.replay_iv).isEnabled());
        view(R.id.replay_iv).performClick();
        // The child's recording is the last medium opened, under a path containing
        // /prepare/AudioRecord_.
        until(() -> MediaDecoder.opened().get(MediaDecoder.opened().size() - 1).contains("/prepare/AudioRecord_"));
        String recording = MediaDecoder.opened().get(MediaDecoder.opened().size() - 1);

        // what was played is what the microphone heard, 16 kHz 16-bit mono
        ByteBuffer played;
        // Both files are read whole and decoded as little-endian, the byte order of WAV fields and
        // samples.
        try (InputStream in = new URL(recording).openStream()) {
            played = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        }
        ByteBuffer said;
        try (InputStream in = getClass().getResourceAsStream("/microphone/quiet.wav")) {
            said = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        }
        // In the canonical 44-byte WAV header, offset 24 holds the sample rate, 22 the channel
        // count and 40 the data size, so a data size of file length minus 44 means the header is
        // exactly 44 bytes.
        assertEquals(16000, played.getInt(24));
        assertEquals(1, played.getShort(22));
        assertEquals(played.capacity() - 44, played.getInt(40));
        // The first 2048 samples (4096 bytes) after the header must match the resource sample for
        // sample.
        for (int i = 44; i < 44 + 4096; i += 2) {
            assertEquals(said.getShort(i), played.getShort(i));
        }
        // when it has played, the practice moves on
        until(() -> "The sky is blue.".equals(text(R.id.teach_tv)));
    }

    @Test
    public void afterTheLastQuestionRedoStartsAgainAndGoOnOpensTheHomeworkAndTheCommitReachedTheServer() {
        Microphone.speak("/microphone/speech.wav");
        startHome();
        practice(1002);
        until(this::completed);
        assertEquals("练一练", text(R.id.have_class_tv));
        assertEquals("6", text(R.id.gem_count_tv));
        assertEquals(View.GONE, view(R.id.exit_iv).getVisibility());
        // the server keeps the practice: its lecture list shows it done
        LectureListData[] list = new LectureListData[1];
        LectureProvider.getInstance().getLectureList("101", new ProviderCallback<LectureListData>() {
            @Override
            public void onSuccess(LectureListData data) {
                list[0] = data;
            }
        });
        until(() -> list[0] != null);
        // Only the entry for lecture 1002 is checked for its prepared status.
        for (LectureListInfo lecture : list[0].getLectureInfos()) {
            if (lecture.getLectureInfo().getLectureId() == 1002) {
                assertTrue(lecture.getLectureInfo().getLectureStatus().isPrepareDone());
            }
        }

        // again: the overlay goes, gems and recordings are cleared, the first question is read
        String example = MediaDecoder.opened().get(0);
        // The example's play count is taken before the redo, so the wait after the tap sees a new
        // play.
        int examples = Collections.frequency(MediaDecoder.opened(), example);
        // Tapping redo takes effect at once: overlay gone, gems reset to 0, exit shown and the
        // first question back.
        Screens.tap(host.top(), "re_prepare_tv");
        assertFalse(completed());
        assertEquals("0", text(R.id.gem_count_tv));
        assertEquals(View.VISIBLE, view(R.id.exit_iv).getVisibility());
        assertEquals("I like red.", text(R.id.teach_tv));
        until(() -> Collections.frequency(MediaDecoder.opened(), example) > examples);
        // The replay button is disabled because the earlier recordings were cleared.
        assertFalse(view(R.id.replay_iv).isEnabled());
        until(this::completed);

        // on to the lecture's next step, the homework; the practice is done with
        Screens.tap(host.top(), "have_class_tv");
        // Going on opens the homework with the lecture, teacher and "prepare" as both entry
        // extras.
        Intent homework = opened("//teach/homework");
        assertEquals(1002, homework.getLongExtra("lecture_id", -1));
        assertEquals(2, homework.getLongExtra("teacher_id", -1));
        assertEquals("prepare", homework.getStringExtra("homework_from"));
        assertEquals("prepare", homework.getStringExtra("lesson_enter_from"));
        // Settling after the homework closes shows the practice was finished as well, leaving home
        // on top.
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void goOnFollowsTheLecturesNextStatusToTheReportOrTheClassAndCloseEndsThePractice() {
        Microphone.speak("/microphone/speech.wav");
        startHome();
        // every step of 1004 done: its report
        practice(1004);
        until(this::completed);
        assertEquals("看报告", text(R.id.have_class_tv));
        Screens.tap(host.top(), "看报告");
        // The report receives the id under lesson_id, not lecture_id.
        assertEquals(1004, opened("//teach/classreport").getLongExtra("lesson_id", -1));
        host.settle();
        assertTrue(host.top() instanceof MainActivity);

        // 1001's class is still to come: the class, with the teacher and title the home list cached
        practice(1001);
        until(this::completed);
        Screens.tap(host.top(), "去上课");
        Intent lesson = opened("//teach/have_class");
        // Compared as one list so a failure shows all four extras together.
        assertEquals(Arrays.asList(1001L, 1L, "Unit 1 Lesson 1 Hello!", "prepare"),
                Arrays.asList(lesson.getLongExtra("lecture_id", -1), lesson.getLongExtra("teacher_id", -1),
                        lesson.getStringExtra("lecture_title"), lesson.getStringExtra("lesson_enter_from")));
        host.settle();
        assertTrue(host.top() instanceof MainActivity);

        practice(1001);
        until(this::completed);
        // The router's line count is taken before closing, so an equal count afterwards shows
        // closing took no route.
        int routes = ShadowLog.getLogsForTag("SmartRouter").size();
        Screens.tap(host.top(), "title_tv");
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(routes, ShadowLog.getLogsForTag("SmartRouter").size());
    }

    @Test
    public void aCountdownThatTheChildLeavesStartsAgainOnReturnAndTheQuestionPlays() {
        startHome();
        practice(1002);
        assertEquals(View.VISIBLE, view(R.id.enter_iv).getVisibility());
        // the child goes to the device's home screen during the countdown and comes back
        Activity practice = host.top();
        // Pause, stop, restart, start and resume in the order the system uses when the child
        // leaves during the countdown and comes back.
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        system.callActivityOnPause(practice);
        system.callActivityOnStop(practice);
        system.callActivityOnRestart(practice);
        system.callActivityOnStart(practice);
        system.callActivityOnResume(practice);
        // The countdown restarts and ends, entering the practice, and the example still plays.
        until(() -> view(R.id.exit_iv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.enter_iv).getVisibility());
        until(() -> MediaDecoder.opened().stream().anyMatch(media -> media.endsWith("/media/silence.m4a")));
    }

    @Test
    public void aMicrophoneThatFailsToRecordStillLetsTheChildLeaveThePractice() {
        // another app holds the microphone: each read fails
        boolean[] failed = {false};
        // Every read of the recorder throws and sets the flag, held in an array so the anonymous
        // source can write it.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                failed[0] = true;
                throw new IllegalStateException("microphone in use");
            }
        });
        startHome();
        practice(1002);
        // The wait ends once the recorder has attempted a read, so the failure has happened before
        // leaving.
        until(() -> failed[0]);
        // Finishing the practice must still return to the home screen after the failed recording.
        host.top().finish();
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
    }
}
