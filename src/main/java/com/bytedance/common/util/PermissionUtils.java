/*
 * Checks whether the current process holds a given Android permission, returning false rather than
 * throwing for a null context or an empty permission name.
 */
package com.bytedance.common.util;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

public class PermissionUtils {
    public PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        // A result of 0 is PackageManager.PERMISSION_GRANTED. The check uses this process's own
        // pid and uid.
        return context != null && !TextUtils.isEmpty(permission) ? context.checkPermission(permission, Process.myPid(), Process.myUid()) == 0 : false;
    }

    public static boolean hasStoragePermission(Context context) {
        return hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
    }
}
