/*
 * These tests drive the live class against the Backend rule's server, from the home screen to the
 * class report. startHome signs in, waits until the frontier has a connection and pauses the
 * Choreographer, so frames move only inside until(), which runs the app in 50 ms steps of its
 * clock. openClass grants the permissions and opens the class route. push sends one instruction
 * through the frontier, look() turns what the screen shows into command names, and theClass reads
 * the one class record the server stored. The @After method closes the class and resets the RxJava
 * hooks that a test may have replaced.
 */
package com.edu.android.aikid.teach.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.edu.android.aikid.R;
import com.edu.android.aikid.activity.MainActivity;
import com.edu.android.aikid.browser.BrowserTest;
import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.launch.Host;
import com.edu.android.aikid.launch.MediaDecoder;
import com.edu.android.aikid.launch.Screens;
import com.edu.android.aikid.teach.LectureInfo2;
import com.edu.android.aikid.teach.entity.PlaybackData;
import com.edu.android.aikid.teach.provider.PlaybackProvider;
import com.edu.android.aikid.teach.views.ExerciseView;
import com.edu.android.aikid.teach.views.LiveView;
import com.edu.android.aikid.teach.views.MicVolumeView;
import com.edu.android.aikid.teach.views.PPTContainer;
import com.edu.android.aikid.teach.views.RatingView;
import com.edu.android.aikid.teach.views.RewardStarView;
import com.edu.android.aikid.teach.views.TotalScoreView;
import com.edu.android.aikid.teach.views.VideoSource;
import com.edu.android.common.config.ApiHost;
import com.edu.android.common.provider.ProviderCallback;
import com.edu.android.common.widget.TextureVideoView;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * The live class (//teach/have_class behind the permission gate) against the backend stand-in: its
 * class endpoints, the RTMP ingest of the child's stream, and the frontier, which pushes the
 * lecture's lesson script on the class's start (lecture 1001; the others have none, and a test
 * pushes its own instructions). The class's end lands on its report, with what the class posted.
 * Frames are drawn only as the test lets time pass.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class HaveClassTest {
    /**
     * Its server provides the class endpoints, the RTMP ingest, the frontier and the monitor log
     * that the tests inspect.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * This is an instance field, so every test starts with an empty activity stack.
     */
    private final Host host = new Host(true);

    /** The child leaves the class: its stream, players and timers stop with it. */
    @After
    public void leave() {
        // Finishing the class stops its stream, its players and its timers, so nothing keeps
        // running into the next test.
        if (host.top() instanceof HaveClassActivity) {
            host.top().finish();
            host.settle();
        }
        // One test installs a TestScheduler for the computation scheduler. Without this reset,
        // later tests would wait on a clock that nothing advances.
        RxJavaPlugins.reset();
    }

    /** The home screen of the seed's first user, with the profile that the sign-in stored. */
    private void startHome() {
        Host.signIn("demo-session-1", 10001, "小明", "11", "1");
        host.start(Host.launcherIntent());
        // Pushes sent before the app has connected would reach no one, and push() expects exactly
        // one receiver.
        until(() -> backend.server.frontier.connections() > 0);
        // From here on frames are drawn only as until() advances the clock, so animations and
        // video progress follow the test's time.
        ShadowChoreographer.setPaused(true);
    }

    /** The class of a lecture through its route (the camera, microphone and storage granted), until the child's stream is published. */
    private void openClass(long lectureId, long teacherId) {
        // The permissions are granted before the route opens, so the permission gate passes
        // without showing a dialog.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Opens the class route with the lecture id and the teacher id as extras.
        com.bytedance.router.h.a(host.top(), "//teach/have_class").a("lecture_id", lectureId).a("teacher_id", teacherId).a();
        until(() -> host.top() instanceof HaveClassActivity);
    }

    /** The app runs, with time passing on its clock, until the condition holds. */
    private void until(BooleanSupplier condition) {
        // host.run keeps checking the condition while the app's clock moves in 50 ms steps.
        host.run(condition, Duration.ofMillis(50));
    }

    private View find(String name) {
        return Screens.find(host.top(), name);
    }

    private String text(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    /** The frontier pushes one instruction of a lesson (teacher 1), as the class's director does. */
    private void push(long lessonId, String instruction) throws Exception {
        // For example, push(1001, "{…tips…}") sends
        // {"lesson_id":1001,"teacher_id":1,"ppt_domain":"…/media/","ppt_suffix":".png","version":1,"instruction":[{…tips…}]}.
        // Slide names in the script become URLs on the test server.
        JSONObject message = new JSONObject().put("lesson_id", lessonId).put("teacher_id", 1)
                .put("ppt_domain", ApiHost.getHost() + "/media/").put("ppt_suffix", ".png").put("version", 1)
                .put("instruction", new JSONArray().put(new JSONObject(instruction)));
        // The frontier returns the number of connections the message reached, so 1 means the
        // running app received it exactly once.
        assertEquals(1, backend.server.frontier.push(message.toString()));
    }

    private JsonObject theClass() {
        // Every test opens at most one class that the server accepts, so more or fewer records
        // than one means something was started twice or not at all.
        List<String> ids = backend.server.classes.ids();
        assertEquals(1, ids.size());
        return backend.server.classes.get(ids.get(0));
    }

    /**
     * A breadth-first walk over the view tree. The index loop re-reads size() because children are
     * appended while the loop runs, and a for-each loop would throw.
     */
    private static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    views.add(group.getChildAt(j));
                }
            }
        }
        return views;
    }

    /**
     * Returns the first visible view of the given type in breadth-first order, or null when none
     * is shown.
     */
    private <T extends View> T shown(Class<T> type) {
        for (View view : all(host.top().getWindow().getDecorView())) {
            if (type.isInstance(view) && view.isShown()) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** What the class's screen shows now, each named by the command that put it there. */
    private void look(Set<String> seen) {
        // Returns early once the report has replaced the class, so until() can keep calling look()
        // after the class ends.
        if (!(host.top() instanceof HaveClassActivity)) {
            return;
        }
        PPTContainer slides = host.top().findViewById(R.id.ppt_container);
        // The slide is recorded by the last segment of its URI, for example "play_ppt unit.png".
        if (slides.getPPTView().getUri() != null) {
            seen.add("play_ppt " + slides.getPPTView().getUri().getLastPathSegment());
        }
        // The teacher's animation container is taken away once video frames are rendered, so GONE
        // counts as played video.
        if (host.top().findViewById(R.id.teacher_anim_container).getVisibility() == View.GONE) {
            seen.add("play_video rendered");
        }
        LiveView child = shown(LiveView.class);
        // The reward is seen when the child's live view shows a gem count of "2".
        if (child != null && "2".equals(((TextView) child.findViewById(R.id.gem_count_tv)).getText().toString())) {
            seen.add("animation reward");
        }
        if (host.top().findViewById(R.id.black_board).isShown()) {
            seen.add("subtitle " + text(R.id.content_tv));
        } else if (seen.contains("subtitle Hello! I am your teacher.")) {
            seen.add("close_subtitle");
        }
        ExerciseView exercise = shown(ExerciseView.class);
        if (exercise != null) {
            seen.add("exercise " + shadowOf((WebView) exercise.findViewById(R.id.webview)).getLastLoadedUrl());
        } else if (seen.stream().anyMatch(item -> item.startsWith("exercise "))) {
            seen.add("close_exercise");
        }
        // Only visible views count, so a popup that is inflated but hidden is not taken as shown.
        for (View view : all(host.top().getWindow().getDecorView())) {
            if (!view.isShown()) {
                continue;
            }
            if (view instanceof MicVolumeView) {
                seen.add("record_audio");
            } else if (view instanceof RewardStarView) {
                seen.add("bear_feedback");
            } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
                    && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.teach_once_tip) {
                seen.add("tips");
            } else if (view instanceof RatingView) {
                seen.add("animation total_score");
            } else if (view instanceof TotalScoreView) {
                seen.add("animation total_reward " + ((TextView) view.findViewById(R.id.total_gem_tv)).getText());
            }
        }
    }

    /**
     * Runs on the default connection, which here is mobile data, so the class asks for
     * confirmation before it starts.
     */
    @Test
    public void theGateOpensTheClassWhoseBufferedInstructionsRunFromTheStreamStart() throws Exception {
        startHome();
        RecyclerView lectures = host.top().findViewById(R.id.recyclerview);
        Activity home = host.top();
        // The first lecture is free to take, so its button goes through the permission gate into
        // the class.
        host.tap(lectures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lesson_button));
        until(() -> host.top() instanceof HaveClassActivity);
        // The gate, which runs on the home activity, asks for exactly these three permissions in
        // this order.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertEquals("Unit 1 Lesson 1 Hello!", text(R.id.title_tv));

        // on the phone's mobile data the class waits for the child's OK, with the stage hidden
        until(() -> find("继续播放") != null);
        assertNull(shown(VideoSource.class));
        // No class has been started on the server while the confirmation is still waiting.
        assertTrue(backend.server.classes.ids().isEmpty());
        // an instruction that comes now waits for the stream
        push(1001, "{\"id\":9,\"name\":\"early\",\"node_id\":9,\"wait_timeout\":0,\"commands\":[{\"id\":90,"
                + "\"type\":\"tips\",\"immediately\":1,\"start_time\":0,\"data\":{\"tip\":\"louder\",\"tip_type\":\"stay\"}}]}");
        // The log shows the instruction arrived, and the tip that is still missing shows it was
        // held back.
        until(() -> Host.logged("Command", "\"name\":\"early\""));
        host.settle();
        assertNull(find("teach_tip_close_tv"));

        host.tap("继续播放");
        // After the confirmation the stream starts and the buffered tip runs, so its close view
        // appears.
        until(() -> find("teach_tip_close_tv") != null);
        JsonObject started = theClass();
        // The start request carries the lecture, the teacher and the device id. The server answers
        // with an RTMP address, and the app then connects to it.
        assertEquals("1001", started.get("lesson_id").getAsString());
        assertEquals("1", started.get("teacher_id").getAsString());
        assertEquals(com.ss.android.common.c.b_2.l(), started.get("device_id").getAsString());
        assertEquals(backend.server.live.rtmpUrl(started.get("class_id").getAsString()), started.get("rtmp_addr").getAsString());
        // Exactly one RTMP connection means the child's stream was published once.
        until(() -> backend.server.live.rtmpConnections() == 1);
        assertTrue(Host.logged("livestream", "connected " + started.get("rtmp_addr").getAsString()));
    }

    @Test
    public void theSeededScriptRunsEachCommandToItsUiCallAndTheEndOpensTheReport() throws Exception {
        // On wifi the class starts without asking for confirmation.
        Host.onWifi();
        startHome();
        RecyclerView lectures = host.top().findViewById(R.id.recyclerview);
        // performClick is called directly because the Choreographer is paused. The rest of the
        // class runs inside the until loop below.
        lectures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lesson_button).performClick();
        Set<String> seen = new LinkedHashSet<>();
        boolean[] answered = new boolean[1];
        // Each step samples the screen into seen, so short-lived commands are still caught. The
        // loop ends when the report opens.
        until(() -> {
            look(seen);
            ExerciseView exercise = shown(ExerciseView.class);
            if (!answered[0] && exercise != null) {
                // the child's first try at the quiz is right: the class counts it for the combo
                answered[0] = BrowserTest.call(exercise.findViewById(R.id.webview), "app.fetch", "{\"url\":\"" + ApiHost.getHost()
                        + "/data-edu/question/submit/\",\"method\":\"POST\",\"data\":{\"question_id\":\"7\","
                        + "\"lesson_id\":\"1001\",\"answer_count\":\"1\",\"is_right\":\"1\",\"type\":\"choice\"}}", "cb1");
            }
            return host.top() instanceof ClassReportActivity;
        });
        String quiz = ApiHost.getBaseUrl() + "falcon/ey_inapp/quiz.html?question_id=";
        String ids = "&material_id=11&grade_id=1&unit_id=0&lesson_id=1001&combo=";
        // The two sets are compared as TreeSets, so the order in which things were seen does not
        // matter, only which commands showed.
        assertEquals(new TreeSet<>(List.of("play_ppt unit.png", "play_video rendered", "subtitle Hello! I am your teacher.",
                "record_audio", "bear_feedback", "tips", "close_subtitle", "animation reward", "exercise " + quiz + "7" + ids + "0",
                "play_ppt textbook.png", "exercise " + quiz + "8" + ids + "1", "close_exercise", "animation total_score",
                "animation total_reward x 6")), new TreeSet<>(seen));
        // preload: the next video's play info and the next slide, fetched before they are needed
        List<String> served = backend.server.served();
        // The next slide must be fetched before the quiz answer is posted, which shows it was
        // loaded ahead of time.
        int slide = served.indexOf("GET /media/textbook.png -> 200");
        assertTrue(slide >= 0 && slide < served.indexOf("POST /data-edu/question/submit/ -> err_no 0"));
        assertTrue(served.contains("GET /ey/video/v1/play_info -> err_no 0"));
        assertTrue(MediaDecoder.opened().stream().anyMatch(media -> media.endsWith("/media/lesson.mp4")));
        // bear_feedback: its audio; record_audio and close_record_audio: the stream's audio slice
        assertTrue(MediaDecoder.opened().stream().anyMatch(media -> media.endsWith("/media/silence.m4a")));
        // A non-empty slice id is written into the stream's SEI when recording starts, and "-1" is
        // written when it stops.
        assertTrue(Host.logged("livestream", "sei ,\"info\":{\"slice_id\":\"slice-1\",\"user_id\":\"10001\"}"));
        assertTrue(Host.logged("livestream", "sei ,\"info\":{\"slice_id\":\"-1\",\"user_id\":\"10001\"}"));
        // effect and close_effect: a sticker on the child's camera, and off again
        assertTrue(Host.logged("AnalyticsUtils", "sticker_show"));
        assertTrue(Host.logged("CaptureEngine", "setFilter null"));
        // start: its start and end events
        Host.await(() -> backend.server.monitor.events().stream().filter(event -> event.has("instructName")
                && "start".equals(event.get("instructName").getAsString())).count() == 2);
        // total_score and total_reward: key log lines only
        assertTrue(Host.logged("Command", "TotalScoreCommand_execute"));
        assertTrue(Host.logged("Command", "TotalRewardCommand_execute"));

        // end: the playback records and the class's end reach the server; the report opens
        Intent report = host.top().getIntent();
        assertEquals("1001", report.getStringExtra("lesson_id"));
        assertTrue(report.getBooleanExtra("relaunch_jewel", false));
        JsonObject ended = theClass();
        assertTrue(ended.get("ended").getAsBoolean());
        // The posted playback lists the four seeded instructions in order: ids 1 to 4 with
        // instructionIndex 0 to 3.
        JSONObject records = new JSONObject(ended.get("playback").getAsString());
        assertEquals(1001, records.getInt("lesson_id"));
        JSONArray ran = records.getJSONArray("instruction");
        assertEquals(4, ran.length());
        for (int i = 0; i < 4; i++) {
            assertEquals(i + 1, ran.getJSONObject(i).getInt("id"));
            assertEquals(i, ran.getJSONObject(i).getInt("instructionIndex"));
            assertTrue(ran.getJSONObject(i).has("startExecuteTime"));
        }
        // The first instruction has finished, so its finish time cannot be earlier than its start
        // time.
        assertTrue(ran.getJSONObject(0).getDouble("finishExecuteTime") >= ran.getJSONObject(0).getDouble("startExecuteTime"));
        // the replay's playback of the class: what it posted
        PlaybackData[] replay = new PlaybackData[1];
        // Reading the playback back through the provider shows the server returns exactly what the
        // class posted.
        PlaybackProvider.getInstance().fetchPlayback(ended.get("class_id").getAsString(), new ProviderCallback<PlaybackData>() {
            @Override
            public void onSuccess(PlaybackData data) {
                replay[0] = data;
            }
        });
        until(() -> replay[0] != null);
        assertEquals(ended.get("playback").getAsString(), replay[0].getPlayback());
        assertEquals("lesson_intro", replay[0].getVid());
        // The lecture is marked as taught, which changes the home card's button below.
        assertTrue(LectureInfo2.getLectureStatus(1001).isTeachDone());
        // the report: the class's score (its total_score) and the points of the nodes it ran
        until(() -> ((ViewGroup) host.top().findViewById(R.id.report_points)).getChildCount() == 2);
        assertEquals(3, ClassReportTest.stars(host.top()));
        assertEquals(List.of("Words", "", "hello", "100%", "teacher", "100%", "Sentences", "", "Quiz 7", "100%",
                "Quiz 8", "100%", "Speaking", "60%"), ClassReportTest.texts(host.top().findViewById(R.id.report_points)));
        // back on the home screen, the lecture goes on to its practice
        host.top().finish();
        // After the report closes, the first card must change its button to the practice label.
        until(() -> {
            if (!(host.top() instanceof MainActivity)) {
                return false;
            }
            RecyclerView.ViewHolder card = ((RecyclerView) host.top().findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0);
            return card != null && "去练习".equals(((TextView) card.itemView.findViewById(R.id.lesson_button)).getText().toString());
        });
    }

    /**
     * Lecture 1003 has no seeded script, so only the instructions pushed here run in it.
     */
    @Test
    public void anotherLessonsInstructionIsDroppedAndATimedCommandWaitsForTheVideoProgressItNames() throws Exception {
        Host.onWifi();
        startHome();
        openClass(1003, 1);
        until(() -> backend.server.live.rtmpConnections() == 1);
        // The instruction is for lesson 1001, but the class is lesson 1003, so the class logs the
        // mismatch and drops it.
        push(1001, "{\"id\":1,\"name\":\"tip\",\"node_id\":1,\"wait_timeout\":0,\"commands\":[{\"id\":10,"
                + "\"type\":\"tips\",\"immediately\":1,\"start_time\":0,\"data\":{\"tip\":\"louder\",\"tip_type\":\"stay\"}}]}");
        until(() -> Host.logged("HaveClassModel", "parseJson lessonId or teacherId not right 1003==1001"));
        // A second of idle time gives a dropped tip the chance to appear, so its absence means
        // something.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(find("teach_tip_close_tv"));

        // the subtitle is timed at 2 s of the teacher's video
        push(1003, "{\"id\":2,\"name\":\"video\",\"node_id\":2,\"wait_timeout\":0,\"commands\":["
                + "{\"id\":20,\"type\":\"play_video\",\"immediately\":0,\"start_time\":0,\"data\":{\"video_key\":\"lesson_intro\"}},"
                + "{\"id\":21,\"type\":\"subtitle\",\"immediately\":0,\"start_time\":2000,\"data\":{\"content\":\"Two seconds in\","
                + "\"style\":\"1\",\"play_type\":\"normal\"}}]}");
        TextureVideoView video = host.top().findViewById(R.id.video_view);
        boolean[] hiddenJustBefore = new boolean[1];
        long[] shownAt = new long[1];
        // Polls the video's position in each step, recording whether the board was still hidden
        // between 1.5 s and 2 s and at what position it appeared.
        until(() -> {
            long at = video.getCurrentTime();
            if (host.top().findViewById(R.id.black_board).isShown()) {
                shownAt[0] = at;
                return true;
            }
            hiddenJustBefore[0] |= at > 1500 && at < 2000;
            return false;
        });
        assertEquals("Two seconds in", text(R.id.content_tv));
        assertTrue(hiddenJustBefore[0]);
        // The board must appear after 2000 ms of video and not before, so the subtitle really
        // waited for the position it names.
        assertTrue(String.valueOf(shownAt[0]), shownAt[0] > 2000);
    }

    /**
     * Covers the refused start and the watchdog on instructions, each with its dialog and its
     * retry.
     */
    @Test
    public void aRefusedStartAndSixtySecondsWithoutAnInstructionShowTheirDialogsWhoseRetriesTryAgain() throws Exception {
        Host.onWifi();
        startHome();
        // the server refuses the lecture (another teacher): the lecture is marked unbought
        openClass(1001, 2);
        until(() -> find("无法与服务器取得联系") != null);
        assertEquals(0, LectureInfo2.getPurchaseStatus(1001));
        host.tap("刷新试试");
        // The retry sends the start again (two hits) and gets the same refusal dialog.
        until(() -> backend.server.hits("/ey/lecture/v1/start") == 2 && find("无法与服务器取得联系") != null);
        host.tap("退出课程");
        assertTrue(host.top() instanceof MainActivity);

        // From here on the computation scheduler is this TestScheduler, so the 3 s title bar and
        // the instruction timeouts move only when the test advances the clock.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        openClass(1003, 1);
        until(() -> backend.server.live.rtmpConnections() == 1);
        // a tap on the stage shows the title bar, with the customer service, for 3 s
        View titleBar = host.top().findViewById(R.id.title_bar);
        assertEquals(View.GONE, titleBar.getVisibility());
        // A tap on the stage brings up the title bar with the customer-service entry.
        shown(VideoSource.class).performClick();
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        Screens.tap(host.top(), "联系客服");
        Screens.tap(host.top(), "service_copy_tv");
        // The copy button puts the service id on the clipboard.
        assertEquals("helpdesk01", ((ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // Advancing 3 s on the test clock is what hides the title bar again.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        until(() -> titleBar.getVisibility() == View.GONE);

        // 2 s after an instruction, none has come: the server hears of it, the class waits 60 s more
        push(1003, "{\"id\":5,\"name\":\"wait\",\"node_id\":5,\"wait_timeout\":2,\"commands\":[{\"id\":50,"
                + "\"type\":\"play\",\"immediately\":0,\"start_time\":0,\"data\":{}}]}");
        until(() -> Host.logged("h", "结束执行指令"));
        Thread.sleep(200);
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        // After 2 s without an instruction, one exception is posted for node 5.
        until(() -> theClass().getAsJsonArray("exceptions").size() == 1);
        JsonObject report = theClass().getAsJsonArray("exceptions").get(0).getAsJsonObject();
        assertEquals("5", report.get("node_id").getAsString());
        assertEquals("timeout not receive command", report.get("message").getAsString());
        Thread.sleep(200);
        // 59 s after the report the dialog is still hidden. One more second reaches the 60 s mark
        // and shows it.
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(find("连接失败!"));
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        until(() -> find("连接失败!") != null);
        // the retry waits another 60 s
        Screens.tap(host.top(), "刷新试试");
        until(() -> find("连接失败!") == null);
        Thread.sleep(200);
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        until(() -> find("连接失败!") != null);
    }

    /**
     * Covers a class opened while the device has no connection.
     */
    @Test
    public void aClassOpenedWithNoConnectionStartsWhenWifiComes() {
        startHome();
        // the connection drops, and the class opens with none: it waits, with nothing asked
        ConnectivityManager network = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null network info together with the broadcast makes the app see the connection as gone
        // before the class opens.
        shadowOf(network).setActiveNetworkInfo(null);
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        openClass(1003, 1);
        host.settle();
        // With no network there is neither the mobile-data confirmation nor a start request.
        assertNull(find("继续播放"));
        assertTrue(backend.server.classes.ids().isEmpty());
        // Once wifi comes back and is broadcast, the class starts on its own and publishes the
        // stream.
        Host.onWifi();
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> backend.server.live.rtmpConnections() == 1);
    }

    /**
     * Lecture 1003 with pushed instructions, for the cases that must not block what follows them.
     */
    @Test
    public void aVideoWithoutKeyAndAnAnimationWithoutPopupHoldNeitherTheTimedSubtitleNorTheEnd() throws Exception {
        Host.onWifi();
        startHome();
        openClass(1003, 1);
        until(() -> backend.server.live.rtmpConnections() == 1);
        // the subtitle timed into a video that has no key shows at once
        push(1003, "{\"id\":2,\"name\":\"video\",\"node_id\":2,\"wait_timeout\":0,\"commands\":["
                + "{\"id\":20,\"type\":\"play_video\",\"immediately\":0,\"start_time\":0,\"data\":{\"video_key\":\"\"}},"
                + "{\"id\":21,\"type\":\"subtitle\",\"immediately\":0,\"start_time\":2000,\"data\":{\"content\":\"No video\","
                + "\"style\":\"1\",\"play_type\":\"normal\"}}]}");
        until(() -> host.top().findViewById(R.id.black_board).isShown());
        assertEquals("No video", text(R.id.content_tv));
        // an animation that shows no popup, then the end: the report opens
        push(1003, "{\"id\":3,\"name\":\"end\",\"node_id\":3,\"wait_timeout\":0,\"commands\":["
                + "{\"id\":30,\"type\":\"animation\",\"immediately\":0,\"start_time\":0,\"data\":{\"animation_type\":\"applause\"}},"
                + "{\"id\":31,\"type\":\"end\",\"immediately\":0,\"start_time\":0,\"data\":{}}]}");
        until(() -> host.top() instanceof ClassReportActivity);
    }
}
