/*
 * Runs a_2 setup for the given Context, cast to Application, and registers an a_2.a_3 instance
 * only in the main process. Any Throwable, including a failed cast, is caught and ignored.
 */
package com.edu.android.aikid;

import android.app.Application;
import android.content.Context;

import com.bytedance.common.utility.h;
import com.edu.android.util.ProcessUtils;
import com.squareup.a.a_2;

public class LeakCanaryHelper {
    public static void install(Context context) {
        try {
            if (a_2.a(context)) {
                return;
            }
            a_2.a((Application)context);

            boolean isMainProcess = ProcessUtils.isMainProcess(context);
            if (isMainProcess) {
                a_2.a(new a_2.a_3() {
                });
            }
            h.c("tt_leakcanary", "start to use leakcanary");
        } catch (Throwable th) {
        }
    }
}
