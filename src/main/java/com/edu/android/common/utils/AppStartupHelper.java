package com.edu.android.common.utils;

/**
 * Last step of EduApplication.onCreate, for start-up work that may wait until everything else
 * is set up. No such work is left in this build.
 */
public class AppStartupHelper {
    /**
     * Does nothing; the call at the end of onCreate may stay.
     */
    public static void init() {
    }
}
