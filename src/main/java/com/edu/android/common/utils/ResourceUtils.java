/*
 * Fetches drawables and style backgrounds by resource id, returning null or 0 instead of throwing
 * on bad input.
 */
package com.edu.android.common.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;

import com.bytedance.common.utility.Logger;
import com.edu.android.common.app.AppContext;
import com.edu.android.util.VersionUtils;

public class ResourceUtils {

    /**
     * An id of zero or below gives null, and a null context falls back to the application context.
     * From Lollipop on, ContextCompat is used. Below it, AppCompatDrawableManager is used, and its
     * failures become null and are logged only in debug builds.
     */
    public static Drawable getDrawable(Context context, @DrawableRes int id) {
        if (id <= 0) {
            return null;
        }
        context = getContextOrDefault(context);
        if (VersionUtils.isLollipopOrAbove()) {
            return ContextCompat.getDrawable(context, id);
        } else {
            try {
                return AppCompatDrawableManager.get().getDrawable(context, id);
            } catch (Throwable ex) {
                if (Logger.isDebug()) {
                    Logger.logException(ex);
                }
                return null;
            }
        }
    }

    private static Context getContextOrDefault(Context context) {
        return context == null ? AppContext.getInstance() : context;
    }


    /**
     * Reads android:background from the style resource resId and returns its resource id. It
     * returns 0 when the context is null, resId is not positive, or the style sets no background
     * resource.
     */
    public static int getBackgroundResId(Context context, int resId) {
        if (context == null || resId <= 0) {
            return 0;
        }
        int bgResId = 0;
        TypedArray ta = context.obtainStyledAttributes(resId, new int[] {
                android.R.attr.background
        });
        if (ta != null) {
            bgResId = ta.getResourceId(0, 0);
            // The TypedArray must be recycled after reading so the framework can reuse it.
            ta.recycle();
        }
        return bgResId;
    }
}
