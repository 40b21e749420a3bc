/*
 * Starts the app the way its launcher does and checks what reaches the stats server. A Java crash
 * on a worker thread whose upload fails must stay on disk, and the next CrashManager.init must
 * upload it together with a native crash log, then empty both folders. The app_launch event must
 * reach the monitor with its session and header fields. The order matters: the first start has to
 * run before the crash so that the crash handler and header exist.
 */
package com.edu.android.common.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bytedance.monitor.core.MonitorManager;
import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.launch.Host;
import com.google.gson.JsonObject;
import com.ss.android.crash.CrashManager;
import com.ss.android.crash.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

/** Crash capture and the monitor as the app's start wires them, against the stats server's stand-in. */
@RunWith(AppTestRunner.class)
public class CrashAndMonitorTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void anUncaughtExceptionIsStoredAndTheNextStartUploadsAndDeletesItWithTheNativeCrashLogs() throws Exception {
        // The first start installs the crash handling and records the header later uploads use.
        new Host(true).start(Host.launcherIntent());
        File crashDir = new File(Host.app().getCacheDir(), "tt_crash_log_dir");
        // the upload right after the crash does not get through, as when the process dies first
        backend.server.failNext("/crash/upload/", 1);
        // An uncaught exception on a named thread goes to the app's default handler; join makes
        // sure it has been thrown before the wait.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("lesson state lost");
        }, "lesson-worker");
        worker.start();
        worker.join();
        Host.await(() -> backend.server.hits("/crash/upload/") == 1);
        File[] stored = crashDir.listFiles();
        // Exactly one stored file: the crash was written once and not deleted after the failed
        // upload.
        assertEquals(1, stored.length);
        assertTrue(FileUtils.readFile(stored[0].getPath()).contains("lesson state lost"));
        // Nothing reached the monitor, since the only attempt failed.
        assertTrue(backend.server.monitor.crashes().isEmpty());

        // and a native crash log, as the native handler leaves it: time, process name, stack
        File nativeDir = new File(Host.app().getCacheDir(), "ss_native_android_crash_logs");
        nativeDir.mkdirs();
        // Three lines: crash time in ms, process name, stack.
        FileUtils.writeFile(new File(nativeDir, "ss_native_crash-1"), "1700000000000\ncom.edu.android.aikid:push\n#00 pc 0001 libeffect.so\n");

        // the next start, as AppInitializer runs it
        CrashManager.init(Host.app(), new StatsConfig(Host.app()));
        // Waits for both uploads and for both folders to be emptied, so the files are deleted only
        // after they are sent.
        Host.await(() -> backend.server.monitor.crashes().size() == 2 && crashDir.listFiles().length == 0
                && nativeDir.listFiles().length == 0);
        // The Java crash comes first in the list and the native one second.
        JsonObject nativeCrash = backend.server.monitor.crashes().get(1);
        assertEquals(1, nativeCrash.get("is_native_crash").getAsInt());
        assertEquals("#00 pc 0001 libeffect.so", nativeCrash.get("data").getAsString());
        // crash_time is the log's first line, read as a long.
        assertEquals(1700000000000L, nativeCrash.get("crash_time").getAsLong());
        // The process name has a ":push" suffix, unlike the package, and is reported as
        // remote_process 1.
        assertEquals(1, nativeCrash.get("remote_process").getAsInt());
        // its header is the one the first start kept once the device id was known
        JsonObject header = nativeCrash.getAsJsonObject("header");
        assertEquals("com.edu.android.aikid", header.get("package").getAsString());
        // The device id equals what com.ss.android.common.c.b_2.l() returns, which the first start
        // kept.
        assertEquals(com.ss.android.common.c.b_2.l(), header.get("device_id").getAsString());
        JsonObject crash = backend.server.monitor.crashes().get(0);
        assertTrue(crash.get("data").getAsString().startsWith("java.lang.IllegalStateException: lesson state lost"));
        // The thread name is the one the worker was given.
        assertEquals("lesson-worker", crash.get("thread_name").getAsString());
        assertEquals("local", crash.getAsJsonObject("header").get("channel").getAsString());
        assertEquals("com.edu.android.aikid", crash.getAsJsonObject("header").get("package").getAsString());
    }

    @Test
    public void theStartsLaunchTimeReachesTheMonitorsCollectorWithItsFields() {
        new Host(true).start(Host.launcherIntent());
        // The event is sent on its own schedule after the start, so the test waits for it.
        Host.await(() -> !backend.server.monitor.events("app_launch").isEmpty());
        JsonObject event = backend.server.monitor.events("app_launch").get(0);
        assertEquals("service_monitor", event.get("log_type").getAsString());
        assertEquals(0, event.get("status").getAsInt());
        JsonObject value = event.getAsJsonObject("value");
        assertTrue(value.has("launch_start") || value.has("launch_show"));
        // The event carries the monitor's current session id.
        assertEquals(MonitorManager.getInstance().getSessionId(), event.get("session_id").getAsString());
        assertEquals("local", event.getAsJsonObject("header").get("channel").getAsString());
        assertEquals("1", event.getAsJsonObject("header").get("version_code").getAsString());
    }
}
