/*
 * Plays videos through TextureVideoView against the test backend under Robolectric and checks the
 * engine's callbacks, the view's duration and position, the requests the backend served, and the
 * playback log the app writes. Each test starts playback with play(), which waits until the engine
 * prepares or fails. It then moves the paused main looper's clock with pass() to let playback run.
 * Events collects the callbacks into one list per test, so tests clear it between phases.
 */
package com.edu.android.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.launch.Host;
import com.edu.android.common.preload.PreloadManager;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.TTVideoEngine;
import com.ss.ttvideoengine.VideoEngineListener;
import com.ss.ttvideoengine.preloader.TTAVPreloaderItem;
import com.ss.ttvideoengine.utils.Error;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppTestRunner.class)
public class TextureVideoViewTest {
    private static final String PLAY_INFO = "/ey/video/v1/play_info";

    /**
     * The rule's server records every request (served, hits) and injects failures (failNext),
     * which the tests use to count fetches of PLAY_INFO.
     */
    @Rule
    public final Backend backend = new Backend();

    /** Records what the engine reports, in order. */
    private static final class Events implements VideoEngineListener {
        /**
         * Holds only the callbacks that add a label here; load, size, buffering and stream changes
         * are dropped, so the exact-list assertion in the first test lists just these.
         */
        final List<String> seen = new ArrayList<>();
        /**
         * Null until onError runs; the second test polls on it to tell when the engine has given
         * up.
         */
        Error error;

        @Override
        public void onPlaybackStateChanged(TTVideoEngine engine, int playbackState) {
            seen.add("state " + playbackState);
        }

        @Override
        public void onLoadStateChanged(TTVideoEngine engine, int loadState) {
        }

        @Override
        public void onVideoSizeChanged(TTVideoEngine engine, int width, int height) {
        }

        @Override
        public void onBufferingUpdate(TTVideoEngine engine, int percent) {
        }

        @Override
        public void onPrepare(TTVideoEngine engine) {
            seen.add("prepare");
        }

        @Override
        public void onPrepared(TTVideoEngine engine) {
            seen.add("prepared");
        }

        @Override
        public void onRenderStart(TTVideoEngine engine) {
            seen.add("render");
        }

        @Override
        public void onStreamChanged(TTVideoEngine engine, int type) {
        }

        @Override
        public void onCompletion(TTVideoEngine engine) {
            seen.add("completion");
        }

        @Override
        public void onError(Error error) {
            this.error = error;
            seen.add("error");
        }

        @Override
        public void onVideoStatusException(int status) {
        }
    }

    private final Events events = new Events();
    /**
     * JUnit builds a new test instance per method, so each test gets its own view and listener.
     */
    private final TextureVideoView view = new TextureVideoView(Host.app());

    /**
     * Sets the listener on every call because the second test swaps it, and waits on either
     * prepared or error so that failing ids also return. The extra 1 ms is why the position reads
     * 1001 after pass(1000) and a full 3000 ms video logs 2999.
     */
    private void play(String vid) {
        view.setVideoEngineListener(events);
        view.setVid(vid);
        view.play();
        Host.await(() -> events.seen.contains("prepared") || events.seen.contains("error"));
        // the first frame renders as playback starts
        pass(1);
    }

    /**
     * Advances the paused main looper's clock and runs what falls due, so playback time in these
     * tests is simulated, not wall-clock time.
     */
    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The playback logs that reached the app's listener (analytics event "video_playq"). */
    private static List<JSONObject> playbackLogs() throws Exception {
        List<JSONObject> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsUtils")) {
            if (item.msg.startsWith("video_playq ")) {
                logs.add(new JSONObject(item.msg.substring("video_playq ".length())));
            }
        }
        return logs;
    }

    @Test
    public void videoIdIsFetchedPlayedAndCompletedAndItsPlaybackLogReachesTheAppListener() throws Exception {
        play("lesson_intro");
        assertEquals(List.of("prepare", "prepared", "state 1", "render"), events.seen);
        assertEquals(3000, view.getDuration());
        pass(1000);
        assertEquals(1001, view.getCurrentTime());
        // 1001 + 2100 = 3101 ms, past the 3000 ms duration, so completion must have been reported.
        pass(2100);
        assertTrue(events.seen.toString(), events.seen.contains("completion"));
        assertTrue(backend.server.served().contains("GET " + PLAY_INFO + " -> err_no 0"));
        assertTrue(backend.server.served().contains("GET /media/lesson.mp4 -> 200"));
        JSONObject log = playbackLogs().get(0);
        assertEquals("lesson_intro", log.getString("vid"));
        assertEquals("complete", log.getString("finish_reason"));
        assertEquals(Resolution.SuperHigh.toString(), log.getString("resolution"));
        // watched from the first frame, 1 ms in, to the end
        assertEquals(2999, log.getInt("watch_duration"));
    }

    @Test
    public void fetchErrorsFetchAgainUntilTheEngineGivesUp() {
        // each fetch is tried twice by the fetcher; the engine fetches again after its first
        // and second failure in a row, and reports the third
        backend.server.failNext(PLAY_INFO, 3);
        // Three failures: the first fetch fails both tries (hits 1 and 2), and the second fetch
        // fails once then succeeds (hits 3 and 4), hence 4.
        play("lesson_intro");
        assertTrue(events.seen.contains("render"));
        assertEquals(4, backend.server.hits(PLAY_INFO));

        // A fresh listener, so the error field starts null and the first play's callbacks don't
        // count.
        Events failed = new Events();
        view.setVideoEngineListener(failed);
        backend.server.failNext(PLAY_INFO, 100);
        view.setVid("lesson_intro");
        view.play();
        Host.await(() -> failed.error != null);
        assertEquals("kTTVideoErrorDomainFetchingInfo", failed.error.domain);
        // With failures to spare, three fetches of two tries each add 6 hits before the error is
        // reported.
        assertEquals(4 + 6, backend.server.hits(PLAY_INFO));
    }

    @Test
    public void playInfoRules() {
        // a video id the server refuses is reported at once, without another fetch
        play("no_such_video");
        assertEquals(-9990, events.error.code);
        assertEquals(1, backend.server.hits(PLAY_INFO));

        // a video without the configured resolution plays the nearest lower one it has
        events.seen.clear();
        play("feedback_good_job");
        assertTrue(events.seen.toString(), events.seen.contains("render"));
        assertEquals(2000, view.getDuration());
        assertTrue(backend.server.served().contains("GET /media/silence.m4a -> 200"));
    }

    @Test
    public void preloadedVideoPlaysWithoutAFetchUntilItsUrlExpires() throws Exception {
        // commit() stores the value synchronously, so the test can expect preload() to pick up
        // lesson_intro from it.
        Host.app().getSharedPreferences("setting_sp", 0).edit().putString("app_intro_video", "lesson_intro").commit();
        PreloadManager.getInstance().preload();
        // Keyed by video id and the SuperHigh index, the same resolution the first test finds in
        // the playback log.
        long handle = PreloadManager.getInstance().getTaskHandle("lesson_intro", Resolution.SuperHigh.getIndex());
        Host.await(() -> PreloadManager.getInstance().getItem(handle) != null);
        TTAVPreloaderItem item = PreloadManager.getInstance().getItem(handle);
        // The one fetch so far is the preload's own.
        assertEquals(1, backend.server.hits(PLAY_INFO));
        // the size of backend/media/lesson.mp4
        assertEquals(2415, new java.io.File(item.mFilePath).length());

        play("lesson_intro");
        pass(3100);
        assertTrue(events.seen.contains("completion"));
        // Still one hit: this playback used the preloaded item instead of fetching.
        assertEquals(1, backend.server.hits(PLAY_INFO));
        assertEquals(1, playbackLogs().get(0).getInt("use_preload"));

        // Moving the item's URL time back 2500 ms makes the next play fetch again, which the await
        // below waits for as the second hit.
        item.mUrlTime -= 2500;
        play("lesson_intro");
        Host.await(() -> backend.server.hits(PLAY_INFO) == 2);
    }

    @Test
    public void aReplayLogsOnlyItsOwnWatchTime() throws Exception {
        play("lesson_intro");
        pass(3100);
        events.seen.clear();
        // played again on the same engine, from the start
        view.play();
        Host.await(() -> events.seen.contains("prepared"));
        // 3101 rather than 3100 because play()'s extra millisecond isn't spent here.
        pass(3101);
        assertTrue(events.seen.contains("completion"));
        // The second log, and 2999 rather than 5998, so the first playback's watch time is not
        // carried over.
        assertEquals(2999, playbackLogs().get(1).getInt("watch_duration"));
    }
}
