/*
 * Runs ReplayModel over a hand-built playback record, with a TestScheduler in place of RxJava's
 * computation scheduler, so each instruction's start is reached by advancing virtual time. A proxy
 * listener records onPpt and onCommandTimed calls into calls. A fake clock reads scheduler time
 * plus offset and records setTime and pause into clockCalls; setTime moves offset so that later
 * reads continue from the time that was set. The After hook resets RxJavaPlugins so that the
 * scheduler handlers do not carry over to other tests.
 */
package com.edu.android.aikid.teach.models;

import static org.junit.Assert.assertEquals;

import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.teach.entity.PlaybackData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

/**
 * The replay's model on the records a class posts (CommandManager.toJson: the header and each
 * instruction that ran with its startExecuteTime in seconds), against a player clock that runs
 * with the test's scheduler.
 */
@RunWith(AppTestRunner.class)
public class ReplayModelTest {
    private final TestScheduler scheduler = new TestScheduler();
    private final List<String> calls = new ArrayList<>();
    private final List<String> clockCalls = new ArrayList<>();
    /**
     * Added to scheduler time by the fake clock; setTime(4000) at scheduler time 2000 makes it
     * 2000.
     */
    private long offset;

    @After
    public void reset() {
        // Removes the scheduler handlers that the test installed.
        RxJavaPlugins.reset();
    }

    /**
     * The id also becomes the name "n"+id and the node_id, instructionIndex is the 0-based id-1,
     * and at is in seconds.
     */
    private static String instruction(int id, double at, String commands) {
        return "{\"id\":" + id + ",\"name\":\"n" + id + "\",\"node_id\":" + id + ",\"wait_timeout\":0,\"commands\":["
                + commands + "],\"startExecuteTime\":" + at + ",\"instructionIndex\":" + (id - 1) + "}";
    }

    /**
     * Every command runs immediately, with start_time 0.
     */
    private static String command(int id, String type, String data) {
        return "{\"id\":" + id + ",\"type\":\"" + type + "\",\"immediately\":1,\"start_time\":0,\"data\":" + data + "}";
    }

    @Test
    public void thePostedRecordsRunAtTheirTimesWithTheRewardTotalsAndASeekReschedulesFromItsTarget() {
        // Computation work waits on virtual time, while new-thread work runs inline through the
        // trampoline.
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        ReplayModel model = new ReplayModel();
        // A dynamic proxy stands in for the listener; every method other than these two records
        // nothing and returns null.
        model.setListener((HaveClassModel.PlaybackListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HaveClassModel.PlaybackListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onPpt")) {
                        calls.add("ppt " + args[0]);
                    } else if (method.getName().equals("onCommandTimed")) {
                        // Records args 1, 2 and 3 in the form "type count total".
                        calls.add(args[1] + " " + args[2] + " total " + args[3]);
                    }
                    return null;
                }));
        model.setPlaybackClock(new ReplayModel.ReplayControl() {
            @Override
            public long getTime() {
                return scheduler.now(TimeUnit.MILLISECONDS) + offset;
            }

            @Override
            public void setTime(long time) {
                clockCalls.add("set " + time);
                // Shifts offset so that getTime returns time right away.
                offset = time - scheduler.now(TimeUnit.MILLISECONDS);
            }

            @Override
            public void pause() {
                clockCalls.add("pause");
            }
        });
        PlaybackData data = new PlaybackData();
        data.setPptDomain("http://host/media/");
        data.setVid("lesson_intro");
        // Three instructions, at 0.5 s, 2.0 s and 4.0 s; the ppt url is the domain followed by
        // ppt_uri.
        data.setPlayback("{\"lesson_id\":1001,\"teacher_id\":1,\"ppt_domain\":\"http://host/media/\",\"version\":1,\"instruction\":["
                + instruction(1, 0.5, command(1, "play_ppt", "{\"ppt_uri\":\"unit\"}") + ","
                        + command(2, "animation", "{\"animation_type\":\"reward\",\"count\":2}")) + ","
                + instruction(2, 2.0, command(3, "animation", "{\"animation_type\":\"reward\",\"count\":3}")) + ","
                + instruction(3, 4.0, command(4, "play_ppt", "{\"ppt_uri\":\"textbook\"}")) + "]}");
        model.load(data);
        // init returns the record's vid.
        assertEquals("lesson_intro", model.init());

        // At 499 ms the first instruction, due at 500 ms, has not run.
        scheduler.advanceTimeBy(499, TimeUnit.MILLISECONDS);
        assertEquals(List.of(), calls);
        // At 500 ms both commands of instruction 1 run: the ppt and reward 2, which makes the
        // total 2.
        scheduler.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        assertEquals(List.of("ppt http://host/media/unit", "reward 2 total 2"), calls);
        // At 2000 ms instruction 2 runs, and the total is 2 + 3 = 5.
        scheduler.advanceTimeBy(1500, TimeUnit.MILLISECONDS);
        assertEquals("reward 3 total 5", calls.get(2));

        // a seek to 3 s: the player pauses, what came before is dropped, and the next record
        // moves the clock to its own start and runs at once
        calls.clear();
        // The next instruction after 3000 ms is the one at 4000 ms.
        model.seekTo(3000);
        // Runs the actions that are due without advancing time, so the seek's effect shows at
        // once.
        scheduler.triggerActions();
        assertEquals(List.of("pause", "set 4000"), clockCalls);
        assertEquals(List.of("ppt http://host/media/textbook"), calls);
        // Stops the model's scheduled work before the scheduler is reset.
        model.onDestroy();
    }
}
