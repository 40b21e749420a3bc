/*
 * Tells whether a string is an http or https URL by its prefix.
 */
package com.edu.android.common.utils;

import com.bytedance.common.utility.EmptyChecker;

public class UrlUtils {

    public static boolean isHttpUrl(String url) {
        if (EmptyChecker.isEmpty(url)) {
            return false;
        }
        return url.startsWith("http://") || url.startsWith("https://");
    }
}
