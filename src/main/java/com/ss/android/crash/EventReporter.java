package com.ss.android.crash;

import org.json.JSONObject;

/**
 * Where CrashHandler reports a crash: it is stored and sent by this start's CrashLogUploader.
 */
public class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void report(JSONObject crash) {
        // Before CrashManager.init has run there is no uploader, and the crash is dropped.
        CrashManager.reportCrash(crash);
    }
}
