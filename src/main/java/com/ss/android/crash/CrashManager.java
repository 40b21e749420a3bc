package com.ss.android.crash;

import android.app.Application;

import java.util.Map;

import org.json.JSONObject;

/**
 * Crash capture as the app starts it (init, at each start of the main process): this start's
 * CrashLogUploader, which uploads the crash logs that earlier runs left, and, once per process, the
 * CrashHandler that stores an uncaught exception through EventReporter and then hands it on.
 */
public class CrashManager {

    /** The host's common params of a report (channel, version, device_id once it is known, ...). */
    public interface ICommonParams {
        Map<String, Object> getCommonParams();
    }

    private static CrashHandler handler;
    private static volatile CrashLogUploader uploader;

    public static synchronized void init(Application application, ICommonParams params) {
        // Replaced on every init, so the latest call's params are used.
        uploader = new CrashLogUploader(application, params);
        uploader.cacheHeader();
        // Only the first init makes a handler, so repeated starts never chain a second one.
        if (handler == null) {
            handler = new CrashHandler(application);
        }
    }

    /** Caches the report header once the common params hold the device id; until then each call tries again. */
    public static void cacheHeader() {
        // Read once into a local so a concurrent init cannot swap it between the check and the
        // call.
        CrashLogUploader current = uploader;
        if (current != null) {
            current.cacheHeader();
        }
    }

    static void reportCrash(JSONObject crash) {
        CrashLogUploader current = uploader;
        // A crash reported before init is dropped.
        if (current != null) {
            current.reportCrash(crash);
        }
    }
}
