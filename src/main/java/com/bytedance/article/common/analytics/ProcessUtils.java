/*
 * Resolves the current process's name and caches it in a static field so later calls skip the
 * lookup. The name is looked up by pid in the running app processes list, with a fallback to
 * reading /proc/<pid>/cmdline. isMainProcess compares the resolved name with the package name.
 */
package com.bytedance.article.common.analytics;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 获取当前进程名:
 * <p/>
 * 1.首次调用 getProcessName 时将获取到的结果保存起来
 * 2.若 getRunningAppProcesses 中找不到当前 processName, 则从 /proc/pid/cmdline 来读取
 */
public class ProcessUtils {
    private static String processName;

    /**
     * True only when the resolved name equals the package name exactly; a name with ":" (a private
     * process such as "com.app:push") or an unresolved null name gives false.
     */
    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        if (processName != null && processName.contains(":")) {
            return false;
        }
        if (processName == null || !processName.equals(context.getPackageName())) {
            return false;
        }
        return true;
    }

    public static String getProcessName(Context context) {
        try {
            String temp = processName;
            // Only a non-empty cached name is reused, so a null or empty earlier result makes each
            // call retry the lookup.
            if (!TextUtils.isEmpty(temp)) {
                return temp;
            }
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            // If getRunningAppProcesses returns null or lacks this pid, the name is read from
            // /proc/pid/cmdline.
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                    if (processInfo.pid == pid) {
                        processName = processInfo.processName;
                        return processName;
                    }
                }
            }
            // May store null when the file can't be read. Any throwable above is swallowed, and
            // the cached value, possibly null, is returned.
            processName = readCmdline();

        } catch (Throwable ignored) {
        }
        return processName;
    }

    private static String readCmdline() {
        String cmdline;
        BufferedReader reader = null;
        try {
            // iso-8859-1 maps each byte to one char, so the raw bytes pass through unchanged.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline"), "iso-8859-1"));
            StringBuilder processName = new StringBuilder();
            int c;
            // read() gives -1 at end of file and 0 at the NUL that separates arguments, so only
            // the first argument, the process name, is kept.
            while ((c = reader.read()) > 0) {
                processName.append((char) c);
            }
            cmdline = processName.toString();
        } catch (Throwable e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return cmdline;
    }
}
