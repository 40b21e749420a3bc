/*
 * Installs itself as the process-wide default uncaught exception handler and treats any Java crash
 * within 8 seconds of init as a launch crash. On such a crash it saves the state in per-process
 * SharedPreferences and builds a JSON payload with the stack and device data. It sends that
 * payload through StatsReporter and the CrashDispatcher listener, then hands the exception to the
 * handler that was installed before it. getInstance creates the single instance, which loads the
 * stored launch-crash state at construction; init must run before crashes are caught. On the main
 * thread, reporting runs on a new thread while the crashing thread waits up to 40 seconds.
 */
package com.bytedance.article.common.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashRecognizer implements CrashMonitor, Thread.UncaughtExceptionHandler {
    private Context context;
    /**
     * Holds the handler that was the default before init. Crashes are passed on to it after
     * reporting, so normal crash handling still happens.
     */
    private Thread.UncaughtExceptionHandler previousHandler = null;
    private SharedPreferences preferences;
    /**
     * Mirrors the launch_crash preference: it is loaded at construction and rewritten by
     * saveLaunchCrashState.
     */
    private boolean launchCrash = false;
    private int launchCrashTimes;
    /**
     * Time of init in milliseconds. It stays 0 before init, so the elapsed time is huge and
     * handleLaunchCrash returns false until init has run.
     */
    private volatile long startTime = 0;
    /**
     * When non-null, reporting calls reportWithAppInfo with it instead of using the extraInfo map.
     */
    private volatile CrashInfoProvider crashInfoProvider;
    private volatile StatsReporter crashReporter;
    private volatile Map<String, String> extraInfo;
    /**
     * Guards init, so a second call neither resets startTime nor registers the handler again.
     */
    private volatile boolean initialized;
    private CrashDispatcher crashListener;
    
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile CrashRecognizer instance;

    /**
     * The first caller's context and extraInfo are used. Later calls return the same instance and
     * ignore their arguments.
     */
    static CrashRecognizer getInstance(Context context, Map<String, String> extraInfo) {
        if (instance == null) {
            synchronized(CrashRecognizer.class) {
                if (instance == null) {
                    instance = new CrashRecognizer(context, extraInfo);
                }
            }
        }

        return instance;
    }

    /**
     * Loads the saved launch-crash state and creates the StatsReporter right away, so only init is
     * still needed before crashes can be reported.
     */
    private CrashRecognizer(Context context, Map<String, String> extraInfo) {
        this.context = context;
        this.loadPreferences(context);
        this.crashReporter = new StatsReporter(context);
        this.extraInfo = extraInfo;
    }

    private void loadPreferences(Context context) {
        // Appends the process name to the preference file name, so each process keeps its own
        // launch-crash state; for example, process name "p1" gives "sp_crash_catch_recognizerp1".
        String processName = ProcessUtils.getProcessName(context);
        if (!TextUtils.isEmpty(processName)) {
            processName = "sp_crash_catch_recognizer" + processName;
        } else {
            processName = "sp_crash_catch_recognizer";
        }

        preferences = context.getSharedPreferences(processName, Context.MODE_PRIVATE);
        launchCrash = preferences.getBoolean("launch_crash", false);
        launchCrashTimes = preferences.getInt("launch_crash_times", 0);
    }

    @Override
    public void init(Context context) {
        if (this.initialized) {
            return;
        }

        // startTime is set before the handler is registered, so a crash right after registration
        // already falls inside the 8-second window.
        startTime = System.currentTimeMillis();
        // If this object is already the default handler, previousHandler is cleared so that
        // uncaughtException never forwards to itself in a loop.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (this == previousHandler) {// 避免在把自身设置成默认handler
            previousHandler = null;
        } else {
            Thread.setDefaultUncaughtExceptionHandler(this);
        }

        initialized = true;
    }

    @Override
    public void setListener(CrashDispatcher crashDispatcher) {
        this.crashListener = crashDispatcher;
    }

    @Override
    public void uncaughtException(Thread crashThread, Throwable crashException) {
        // The stack is reported only when the crash falls within the launch window. Either way,
        // the exception still goes on to previousHandler.
        String stack = getStackTrace(crashException);
        handleLaunchCrash(stack, CrashType.JAVA);
        if (previousHandler != null) { // 将异常继续交给系统处理
            previousHandler.uncaughtException(crashThread, crashException);
        }
    }

    // Crashes within 8 seconds after init are treated as launch crashes
    public boolean handleLaunchCrash(String stack, CrashType type) {
        // Example: init at 1,000,000 ms and a crash at 1,007,500 ms give 7,500 ms, which is at
        // most 8000, so the crash is saved and reported. A crash at 1,008,001 ms returns false and
        // records nothing.
        if (System.currentTimeMillis() - startTime <= 8000) {
            this.saveLaunchCrashState(true);
            reportCrash(stack, type);
            return true;
        }

        return false;
    }

    /**
     * Writes 1 for launch_crash_times regardless of the loaded launchCrashTimes. commit writes
     * synchronously, so the state is on disk before the process goes down.
     */
    private synchronized void saveLaunchCrashState(boolean launchCrash) {
        this.launchCrash = launchCrash;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("launch_crash", this.launchCrash);
        editor.putInt("launch_crash_times", 1);
        editor.commit();
    }

    private synchronized void reportCrash(String stack, CrashType crashType) {
        JSONObject jsonObject = buildCrashJson(stack, crashType);
        if (jsonObject == null) {
            return;
        }

        // On the main thread the upload runs on a new thread, and this thread blocks up to 40
        // seconds on the latch. ReportTask counts the latch down in finally, so the wait ends as
        // soon as the upload finishes or fails.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            final CountDownLatch latch = new CountDownLatch(1);
            new Thread(new ReportTask(latch, jsonObject)).start();

            try {
                latch.await(40000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {

            // Off the main thread the same reporting runs inline, preferring crashInfoProvider and
            // then extraInfo. With both null nothing is uploaded, but the listener still receives
            // the stack.
            if (crashReporter != null) {
                if (crashInfoProvider != null) {
                    crashReporter.reportWithAppInfo(jsonObject, crashInfoProvider);
                } else if (extraInfo != null) {
                    crashReporter.report(jsonObject, extraInfo);
                }
            }

            if (crashListener != null) {
                crashListener.dispatch(stack);
            }
        }
    }

    /**
     * A JSONException is printed and the partly filled object is returned, so the result is never
     * null.
     */
    private JSONObject buildCrashJson(String stack, CrashType type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("launch_did", DeviceIdentity.getDeviceId(context));
            jsonObject.put("stack", stack);
            jsonObject.put("timestamp", System.currentTimeMillis());
            jsonObject.put("event_type", "start_crash");
            jsonObject.put("main_process", ProcessUtils.isMainProcess(context));
            jsonObject.put("crash_type", type.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Prints the exception and up to two further levels of its cause chain into one string.
     * Throwable.printStackTrace already prints the Caused by chain, so cause text appears again
     * after the top-level trace.
     */
    private String getStackTrace(Throwable exception) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);

        exception.printStackTrace(printWriter);
        Throwable cause = exception.getCause();
        if (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
            if (cause != null) {
                cause.printStackTrace(printWriter);
            }
        }

        String stack = stringWriter.toString();
        printWriter.close();
        return stack;
    }

    /**
     * Runs the upload for reportCrash away from the main thread. It counts down the latch even
     * when upload throws, so the waiting thread is always released.
     */
    private class ReportTask implements Runnable {
        private CountDownLatch latch;
        private JSONObject payload;

        ReportTask(CountDownLatch countDownLatch, JSONObject data) {
            this.latch = countDownLatch;
            this.payload = data;
        }

        @Override
        public void run() {
            try {
                this.upload(payload);
                // The dispatched stack is read back from the payload's "stack" field, which holds
                // the same string reportCrash received.
                if (crashListener != null && payload != null) {
                    crashListener.dispatch(payload.optString("stack"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (this.latch != null) {
                    this.latch.countDown();
                }

            }
        }

        /**
         * Chooses the reporter call the same way as the off-main-thread branch of reportCrash.
         */
        public void upload(JSONObject jsonObject) {
            if (crashReporter != null) {
                if (crashInfoProvider != null) {
                    crashReporter.reportWithAppInfo(jsonObject, crashInfoProvider);
                } else if (extraInfo != null) {
                    crashReporter.report(jsonObject, extraInfo);
                }
            }
        }
    }

    /**
     * The app id, device id and channel, used by reportWithAppInfo in preference to the extraInfo
     * map.
     */
    public interface CrashInfoProvider {
        String getChannel();

        int getAid();

        String getDeviceId();
    }
}
