/*
 * Checks whether the running Android API level is 21 (Lollipop) or higher.
 */
package com.edu.android.util;

import android.os.Build;

public class VersionUtils {

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
