/*
 * Installs itself as the process-wide default uncaught-exception handler and turns each crash into
 * JSON. It reports that JSON and hands the crash text to registered listeners. A static filter,
 * which can be set only once, can stop a crash from being reported. The handler that was installed
 * before this one runs afterwards in every case, so the usual termination behaviour is kept.
 */
package com.ss.android.crash;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler{

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler = null;

    public static interface LogListener {
        void onLog(String str);
    }

    public static interface CrashFilter {
        boolean shouldReport(Throwable throwable);
    }

    private static  CrashFilter crashFilter;

    public static void setCrashFilter(CrashFilter filter) {
        // Only the first non-null filter takes effect; once one is set, later calls are ignored.
        if (crashFilter == null) {
            crashFilter = filter;
        }
    }

    private static final List<LogListener> listeners = new ArrayList<>();

    CrashHandler(Context context) {
        this.context = context.getApplicationContext();

        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous handler is read before this one replaces it, so it can still be chained
        // from the finally block.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            if (crashFilter != null) {
                if (crashFilter.shouldReport(e)) {
                    JSONObject json = CrashUtils.buildCrashJson(context, t, e);
                    EventReporter.getInstance().report(json);
                    notifyListeners(json);
                }
            } else {
                JSONObject json = CrashUtils.buildCrashJson(context, t, e);
                EventReporter.getInstance().report(json);
                notifyListeners(json);
            }
        } catch (Throwable t2) {
            // ignore
        } finally{
            // This runs even when reporting threw, so the earlier handler still sees the crash;
            // the identity check keeps this handler from calling itself.
            if(defaultHandler != null && defaultHandler != this) {
                defaultHandler.uncaughtException(t, e);
            }
        }
    }

    private void notifyListeners(JSONObject json) {
        if (json == null || json.length() <= 0) {
            return;
        }

        if (listeners != null && !listeners.isEmpty()) {
            for (LogListener listener : listeners) {
                // Listeners get only the "data" field, or an empty string if the JSON lacks it.
                listener.onLog(json.optString("data"));
            }
        }
    }
}
