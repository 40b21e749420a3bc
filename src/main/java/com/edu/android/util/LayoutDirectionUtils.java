/*
 * Detects a screen notch with one probe per manufacturer, chosen by Build.MANUFACTURER. Each probe
 * returns false on other devices and on any reflection or lookup failure. hasNotch combines the
 * probes and caches the result in static fields after the first call with a non-null view, so
 * later calls skip the probes; a null view just returns the cache, which is false before any
 * check.
 */
package com.edu.android.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.bytedance.common.utility.DisplayUtils;

import java.lang.reflect.Method;

public class LayoutDirectionUtils {

    private static boolean checked;
    private static boolean extra;
    private static boolean cachedResult;

    /**
     * 方法描述：判断设备是否有刘海
     *
     */
    public static boolean hasNotch(View view) {
        if (view == null) {
            return cachedResult;
        }
        if (!checked) {
            // Evaluation stops at the first true probe; isOppoNotch runs here without the
            // screen-height check.
            cachedResult = isVivoNotch() || isHuaweiNotch(view.getContext()) || isOppoNotch(view.getContext(), false) || isXiaomiNotch();
            checked = true;
        }
        return cachedResult;
    }


    public static boolean isVivoNotch() {
        if (!Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
            return false;
        }
        boolean ret = false;
        try {
            // Reflective lookup of a hidden system class; a missing class or method lands in the
            // catch and leaves the result false.
            Class ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getDeclaredMethod("isFeatureSupport", int.class);
            ret = (boolean) method.invoke(ftFeature, 0x00000020);
        } catch (Exception e) {

        }
        return ret;
    }

    public static boolean isOppoNotch(Context context, boolean checkDisplay) {
        if (!Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
            return false;
        }
        boolean ret = false;
        try {
            // The brand must match as well as the manufacturer before the system feature is
            // queried.
            if (TextUtils.equals("oppo", Build.BRAND.toLowerCase())) {
                if (context != null) {
                    ret = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                }
            }
        } catch (Throwable t) {

        }
        // With checkDisplay set, a positive feature flag is kept only if the real screen height is
        // at least 2280 px: a 2400 px screen stays true, and a 2160 px screen becomes false.
        if (checkDisplay && ret && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ret = getScreenHeight(context) >= 2280; // 这里将2280为界限，判断是否是刘海屏
        }
        return ret;
    }

    private static int getScreenHeight(Context context) {

        // Returning 0 makes the height check fail when there is no context.
        if (context == null) {
            return 0;
        }
        // getRealMetrics includes the system bars; older API levels fall back to the library
        // helper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
            return dm.heightPixels;
        } else {
            return DisplayUtils.getScreenHeight(context);
        }
    }

    /**
     * 方法描述：判断华为是否有刘海
     *
     */
    public static boolean isHuaweiNotch(Context context) {
        if (!Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
            return false;
        }
        boolean ret = false;
        try {
            // A null context throws here, and the Throwable catch turns that into false.
            ClassLoader classLoader = context.getClassLoader();
            Class<?> HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            boolean hasNotch = (boolean) get.invoke(HwNotchSizeUtil);
            // A hardware notch counts only when isNotchHidden also returns true.
            if (hasNotch) {
                ret = isNotchHidden(context);
            }
        } catch (Throwable t) {
        }
        return ret;
    }

    private static boolean isNotchHidden(Context context) {
        // Reads a secure setting that defaults to 0 when it is absent, so a missing setting makes
        // this return true.
        int value = Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0);
        return value == 0;
    }

    /**
     * 方法描述：判断小米是否有刘海
     *
     */
    public static boolean isXiaomiNotch() {
        if (!Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            return false;
        }
        SystemProperties systemProperties = new SystemProperties();
        // Only a property value of exactly 1 counts as a notch; the default is 0.
        int ret = systemProperties.getInt("ro.miui.notch", 0);

        return ret == 1;
    }
}
