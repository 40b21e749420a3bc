package com.edu.android.util;

import android.text.TextUtils;

/**
 * ```
 * desc   : 字符串相关的工具类
 * ```
 */
public class StringUtils {

    /**
     * 方法描述：复制 {@link String#trim}
     *
     * @param str 原字符串
     * @return 如果传入 null，返回 null; 否则返回去空白前后字符串
     */
    public static String trim(String str) {
        // Null and empty strings are returned as they are, so null stays null.
        if (TextUtils.isEmpty(str)) {
            return str;
        }

        char[] val = str.toCharArray();
        int st = 0;
        int count = str.length();
        int len = st + count - 1;

        // Any char at or below the space character (code 32), control chars included, counts as
        // whitespace, the same as String.trim.
        while ((st <= len) && (val[st] <= ' ')) {
            st++;
        }

        while ((st <= len) && (val[len] <= ' ')) {
            len--;
        }

        // The original instance is returned when nothing was trimmed. For all-whitespace input
        // such as two spaces, st ends at 2 and len at -1, so the result is an empty string.
        if ((st > 0) || (len < count - 1)) {
            if (st > len) {
                return "";
            }
            str = str.substring(st, len + 1);
        }

        return str;
    }
}
