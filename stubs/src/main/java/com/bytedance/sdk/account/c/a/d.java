package com.bytedance.sdk.account.c.a;

import android.text.TextUtils;

/**
 * Part of the account SDK stand-in: the answer of a captcha call, b its message, f the captcha
 * image (base64), b() whether it carries one.
 */
public class d {
    public String b;
    public String f;

    public d(String message, String captcha) {
        b = message;
        f = captcha;
    }

    public boolean b() {
        return !TextUtils.isEmpty(f);
    }
}
