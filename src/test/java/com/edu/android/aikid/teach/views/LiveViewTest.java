/*
 * Builds a LiveView in a Robolectric activity the way its screen would, then checks it against the
 * Backend rule's server: RTMP publishing and its stream log, the retry-then-fail path, the pause
 * timeout, the volume meter, face data and sticker downloads. start() must run first in each test,
 * because it creates the view, hooks the listeners and resumes the stream. The listener callbacks
 * only append to the lists below, and the tests wait on or assert those lists. Waits use either
 * Host.await or passTimeUntil, which also moves the main looper's virtual clock so that delays the
 * view posts there can run out. destroy() releases the view after every test.
 */
package com.edu.android.aikid.teach.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.launch.Host;
import com.edu.android.aikid.launch.Microphone;
import com.google.gson.JsonObject;
import com.ss.capture.CaptureEngine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * LiveView made and driven as VideoSource does it, against the backend stand-in: its RTMP ingest,
 * stream log and effect platform.
 */
@RunWith(AppTestRunner.class)
public class LiveViewTest {
    /**
     * JUnit makes a new test instance for each method, so this rule and the lists below start
     * fresh in every test.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * Copy-on-write lists, so a test can read and iterate them while callbacks append from
     * whatever thread LiveView uses; entries here are "start", "end <result>" and "reconnected",
     * in arrival order.
     */
    private final List<String> stream = new CopyOnWriteArrayList<>();
    private final List<Integer> faces = new CopyOnWriteArrayList<>();
    private final List<Double> volumes = new CopyOnWriteArrayList<>();
    /**
     * Wall-clock milliseconds, index for index with volumes, used only to check how far apart
     * meter callbacks come.
     */
    private final List<Long> volumeTimes = new CopyOnWriteArrayList<>();
    /**
     * Stays null until start() runs, which is why destroy() checks it.
     */
    private LiveView view;

    @Before
    public void microphone() {
        // Defaults for every test: the microphone hook is installed and the capture engine reports
        // one face; the face test lowers this to 0 before start().
        Microphone.install();
        CaptureEngine.setFaceCount(1);
    }

    @After
    public void destroy() {
        // A test that fails before start() leaves no view to release.
        if (view != null) {
            view.destroy();
        }
    }

    /** VideoSource's part: the listeners, the class's stream url (muted), the screen resumed. */
    private LiveView start(String url) {
        // setup() takes the activity through create, start and resume, so the view is attached to
        // a resumed screen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new LiveView(activity);
        activity.setContentView(view);
        view.setListener(new LiveView.LiveListener() {
            @Override
            public void onStreamStart() {
                stream.add("start");
            }

            @Override
            public void onStreamEnd(int result) {
                stream.add("end " + result);
            }

            @Override
            public void onReconnected() {
                stream.add("reconnected");
            }

            @Override
            public void onFaceData(int faceCount) {
                faces.add(faceCount);
            }
        });
        view.setAudioVolumeListener(volume -> {
            volumes.add(volume);
            volumeTimes.add(System.currentTimeMillis());
        });
        // The listeners are set before the URL and the resume, so the first callbacks already
        // reach the lists; "class-1" matches the room that rtmpUrl and the stream log use.
        view.setStreamUrl(url, "class-1");
        // Muted, the meter reads 0 even with a loud microphone, as the volume test checks.
        view.setMute(true);
        view.resumeStream();
        return view;
    }

    /** Lets time pass on the main thread, half a second at a time, until the condition holds. */
    private static void passTimeUntil(BooleanSupplier condition, Duration limit) {
        // Each round checks the condition, then moves virtual time on by 500 ms; with a 60 s limit
        // it idles at most 121 times (passed 0 to 60000) and throws when passed reaches 60500.
        for (long passed = 0; !condition.getAsBoolean(); passed += 500) {
            if (passed > limit.toMillis()) {
                throw new AssertionError("not within " + limit);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // idleFor only moves the looper's clock, so a short real sleep lets background work
            // such as socket connects make progress between rounds.
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The "data" field of each log entry is itself a JSON string, so it is parsed again to read
     * "status"; the list keeps the server's order.
     */
    private List<String> logStatuses() throws Exception {
        List<String> statuses = new ArrayList<>();
        for (JsonObject entry : backend.server.live.streamLogs()) {
            statuses.add(new JSONObject(entry.get("data").getAsString()).getString("status"));
        }
        return statuses;
    }

    @Test
    public void publishesToTheClassIngestAndLogsTheStream() throws Exception {
        String url = backend.server.live.rtmpUrl("class-1");
        start(url);
        Host.await(() -> stream.contains("start"));
        // Exactly one RTMP connection: the start callback came from a single publish, not a
        // reconnect.
        assertEquals(1, backend.server.live.rtmpConnections());

        // The log entry can arrive after onStreamStart, hence a wait of its own.
        Host.await(() -> !backend.server.live.streamLogs().isEmpty());
        JsonObject entry = backend.server.live.streamLogs().get(0);
        assertEquals("tt_push_stream", entry.get("type").getAsString());
        assertEquals("class-1", entry.get("room_id").getAsString());
        assertEquals(url, entry.get("tt_url").getAsString());
        JSONObject data = new JSONObject(entry.get("data").getAsString());
        assertEquals("连接成功", data.getString("status"));
        assertEquals(url, data.getString("url"));
        assertEquals("android", data.getString("device_platform"));
    }

    @Test
    public void anUnreachableIngestIsRetriedUpToNineTimesThenFails() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // there, so each connect attempt fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        start("rtmp://127.0.0.1:" + closedPort + "/live/class-1");
        // Virtual time is advanced so that any delays the view posts between retries run out; the
        // limit counts virtual seconds.
        passTimeUntil(() -> !stream.isEmpty(), Duration.ofSeconds(60));

        // A failed ingest gives only "end 1": onStreamStart never fires.
        assertEquals(Collections.singletonList("end 1"), stream);
        // Nine "retrying" entries and one final "failed" entry make the ten log entries the next
        // line waits for.
        List<String> statuses = new ArrayList<>(Collections.nCopies(9, "正在重试"));
        statuses.add("连接失败");
        Host.await(() -> backend.server.live.streamLogs().size() == 10);
        assertEquals(statuses, logStatuses());
    }

    @Test
    public void aPauseEndsTheStreamOnlyPastItsTimeout() {
        start(backend.server.live.rtmpUrl("class-1"));
        Host.await(() -> stream.contains("start"));

        // back within the minute: the stream goes on
        view.pauseStream();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        view.resumeStream();
        // A resume within the timeout opens a second RTMP connection while the stream carries on.
        Host.await(() -> backend.server.live.rtmpConnections() == 2);
        // Another 61 s pass with no end, so the resume cancelled the first pause's timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(Collections.singletonList("start"), stream);

        // away for a minute: the stream is ended and released, and a resume does not bring it back
        view.pauseStream();
        // The pause's timeout falls between 59 and 61 seconds: nothing at 59, "end 2" two seconds
        // later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(Collections.singletonList("start"), stream);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("start", "end 2"), stream);
        // After that end the view is released; a real sleep and an idle give a reconnect time to
        // happen, and the count staying at 2 shows none did.
        view.resumeStream();
        sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, backend.server.live.rtmpConnections());
    }

    @Test
    public void theTimedTipUnmutesTheMeterAndTagsTheStream() throws Exception {
        start(backend.server.live.rtmpUrl("class-1"));
        Host.await(() -> stream.contains("start"));
        // A loud level while still muted; the check after the wait expects the last reading to be
        // 0.
        Microphone.level(1000);
        Host.await(() -> volumes.size() > 2);
        // muted, the stream carries silence
        assertEquals(0.0, volumes.get(volumes.size() - 1), 0);

        // VideoSource.showTimedTip: unmute, then the slice the child answers
        view.setMute(false);
        // With the stream unmuted, the SEI info is logged under "livestream" as the JSON it was
        // given.
        view.setSeiInfo(new JSONObject().put("slice_id", "slice-1").put("user_id", "0"));
        assertTrue(Host.logged("livestream", "sei ,\"info\":{\"slice_id\":\"slice-1\",\"user_id\":\"0\"}"));
        Host.await(() -> volumes.get(volumes.size() - 1) > 59);
        // Level 1000 gives 10·log10(1000²) = 60 dB, compared to 1e-9.
        assertEquals(60.0, volumes.get(volumes.size() - 1), 1e-9);   // 10·log10(1000²)

        // a quiet voice, in reads that fill half the buffer: only what was read counts
        Microphone.level(10);
        // Reads now fill half the buffer; if the unread half counted as zeros, a mean of squares
        // would be 50 and about 17 dB, not the 20 dB expected.
        Microphone.shortReads(true);
        Host.await(() -> volumes.get(volumes.size() - 1) < 59);
        // Once the value has dropped, a short wait lets readings still under way land before the
        // final check.
        sleep(300);
        assertEquals(20.0, volumes.get(volumes.size() - 1), 1e-9);   // 10·log10(10²)

        // Consecutive callbacks must be at least 90 ms apart, leaving 10 ms of slack below the 100
        // ms pacing.
        for (int i = 1; i < volumeTimes.size(); i++) {
            assertTrue("at most every 100 ms", volumeTimes.get(i) - volumeTimes.get(i - 1) >= 90);
        }
    }

    @Test
    public void theFaceCountReachesTheListenerUntilDetectionIsOff() {
        // Starting at 0 faces lets the test see the count change to 1 on the listener.
        CaptureEngine.setFaceCount(0);
        start(backend.server.live.rtmpUrl("class-1"));
        Host.await(() -> faces.contains(0));
        CaptureEngine.setFaceCount(1);
        Host.await(() -> faces.get(faces.size() - 1) == 1);

        // three seconds after the first face data, detection is switched off...
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After three virtual seconds, a real 100 ms sleep lets face callbacks already queued
        // arrive before the size is taken; 300 ms later it must not have grown.
        sleep(100);
        int seen = faces.size();
        sleep(300);
        assertEquals(seen, faces.size());
        // ...until a sticker is applied (VideoSource.startStickerEffect)
        view.applyEffect("sticker");
        // The sticker turns detection back on, so new face data arrives.
        Host.await(() -> faces.size() > seen);
    }

    @Test
    public void aStickerIsFetchedDownloadedFromTheNextMirrorUnzippedAndApplied() throws Exception {
        // The first request for each sticker zip on cdn1 fails once, so every download has to move
        // on to cdn2.
        backend.server.failNext("/effect/cdn1/1001.zip", 1);
        backend.server.failNext("/effect/cdn1/1002.zip", 1);
        start(backend.server.live.rtmpUrl("class-1"));
        List<String> applied = new ArrayList<>();
        // applyEffect returns an empty id while no sticker is ready, so each poll tries again
        // until one is applied.
        Host.await(() -> {
            String id = view.applyEffect("sticker");
            if (!id.isEmpty()) {
                applied.add(id);
            }
            return applied.size() == 1;
        });

        String id = applied.get(0);
        // Either sticker may be the one picked, so both ids are accepted.
        assertTrue(id.equals("1001") || id.equals("1002"));
        // The zip is unpacked to filesDir/effect/<id>, and that path is what the capture engine is
        // given in applyFilter.
        File unzipped = new File(Host.app().getFilesDir(), "effect/" + id);
        assertTrue(Host.logged("CaptureEngine", "applyFilter " + unzipped.getPath()));
        String content = new String(Files.readAllBytes(new File(unzipped, "content.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(content, content.contains("sticker"));
        // One channel fetch, then for the chosen id one failed cdn1 request and one cdn2 request
        // that succeeded.
        assertEquals(1, backend.server.hits("/effect/api/channel"));
        assertEquals(1, backend.server.hits("/effect/cdn1/" + id + ".zip"));
        assertEquals(1, backend.server.hits("/effect/cdn2/" + id + ".zip"));
    }

    @Test
    public void aBrokenStickerZipIsReportedAndNeverPicked() {
        // Both mirrors serve bytes that are not a zip for 1002, so unzipping fails on every
        // mirror.
        for (String mirror : new String[]{"/effect/cdn1/", "/effect/cdn2/"}) {
            backend.server.route("GET", mirror + "1002.zip", false,
                    call -> new com.edu.android.backend.BackendServer.Raw("application/zip", "not a zip".getBytes()));
        }
        start(backend.server.live.rtmpUrl("class-1"));
        Host.await(() -> Host.logged("EffectResourceManager", "sticker 1002 failed"));
        assertTrue(Host.logged("EffectResourceManager", "UnzipException"));
        // Waits until 1001 is reported ready or any apply already returns an id.
        Host.await(() -> Host.logged("EffectResourceManager", "sticker 1001 ready") || !view.applyEffect("s").isEmpty());
        // Ten applies all give 1001, so the broken sticker is never chosen, whichever way the pick
        // goes.
        for (int i = 0; i < 10; i++) {
            assertEquals("1001", view.applyEffect("sticker"));
        }
        // The failed unzip leaves no 1002 directory behind.
        assertFalse(new File(Host.app().getFilesDir(), "effect/1002").exists());
    }
}
