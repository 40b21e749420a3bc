/*
 * Loads the app's bundled rounded fonts by name and keeps each resulting Typeface in a static map
 * keyed by the requested name.
 */
package com.edu.android.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.graphics.TypefaceCompat;
import android.text.TextUtils;

import com.edu.android.aikid.R;

import java.util.HashMap;
import java.util.Map;

public class FontUtils {

    static Map<String, Typeface> typefaceCache = new HashMap<>();

    @SuppressLint("RestrictedApi")
    public static Typeface loadTypeface(Context context, String typeface) {
        Typeface result = typefaceCache.get(typeface);
        if (result != null) {
            return result;
        }
        int resId;
        // Only "museo_500" picks the 500 weight. "museo_700", null and any other name fall back to
        // the 700 weight, cached under the name that was asked for.
        if (TextUtils.equals(typeface, "museo_500")) {
            resId = R.font.museosansrounded_500;
        } else if (TextUtils.equals(typeface, "museo_700")) {
            resId = R.font.museosansrounded_700;
        } else {
            resId = R.font.museosansrounded_700;
        }
        result = TypefaceCompat.createFromResourcesFontFile(context, context.getResources(), resId, "", 0);
        // A null result is not cached, so a later call tries to load it again.
        if (result != null) {
            typefaceCache.put(typeface, result);
        }
        return result;
    }


    /**
     * A value stored here wins over loading, since loadTypeface checks the cache first.
     */
    public static void cacheTypeface(String key, Typeface value) {
        typefaceCache.put(key, value);
    }
}
