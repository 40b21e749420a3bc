/*
 * Checks on every call whether the API level is Lollipop (21) or higher.
 */
package com.edu.android.util;

import android.os.Build;

public class LollipopUtils {

    private static boolean unusedFlag;
    private static boolean lollipopCache;

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
