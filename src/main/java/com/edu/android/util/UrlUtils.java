package com.edu.android.util;

import com.bytedance.common.utility.EmptyChecker;

public class UrlUtils {
    public static boolean isHttpUrl(String url){
        boolean has = false;
        if (EmptyChecker.isEmpty(url)){
            return has;
        }

        if (url.startsWith("http://") || url.startsWith("https://")){
            has = true;
        }

        return has;
    }
}
