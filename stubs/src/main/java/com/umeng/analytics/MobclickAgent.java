package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** Stand-in for Umeng's page analytics: page resumes and pauses go to logcat (tag "MobclickAgent"). */
public class MobclickAgent {
    /**
     * Only logs, unlike Umeng, which records and uploads sessions.
     */
    public static void onResume(Context context) {
        Log.i("MobclickAgent", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("MobclickAgent", "pause " + context.getClass().getSimpleName());
    }
}
