package com.ss.android.common.util;

import android.content.Context;
import android.content.Intent;

/** Stand-in for the vendor's tool helper: a(context, package) is the package's launch intent. */
public class e {
    public static Intent a(Context context, String packageName) {
        try {
            return context.getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Exception ex) {
            return null;
        }
    }
}
