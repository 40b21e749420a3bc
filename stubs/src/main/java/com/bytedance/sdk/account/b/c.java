package com.bytedance.sdk.account.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.sdk.account.api.a.a_2;
import com.bytedance.sdk.account.api.a.d;
import com.bytedance.sdk.account.api.e;
import com.bytedance.sdk.account.c.b.a.b_2;

/**
 * Stand-in for the vendor's account (sign-in) SDK: a(context) gives its API. Signing in and out
 * happens on the vendor's passport server, which is not here: a logout is logged (tag
 * "AccountSdk") and answered on the main thread with no error; a captcha request is answered
 * there with error 1 and no captcha, unless it was cancelled.
 */
public class c {
    private static final String NO_CAPTCHA = "验证码服务不可用";
    private static final e api = new e() {
        @Override
        public void a(final a_2<com.bytedance.sdk.account.api.a.c> logoutCallback) {
            Log.i("AccountSdk", "logout");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    logoutCallback.a(new com.bytedance.sdk.account.api.a.c(0, ""));
                }
            });
        }

        @Override
        public void a(final int scenario, final b_2 captchaCallback) {
            Log.i("AccountSdk", "captcha, scenario " + scenario);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!captchaCallback.isCancelled()) {
                        captchaCallback.a(new d<>(new com.bytedance.sdk.account.c.a.d(NO_CAPTCHA, null)), 1);
                    }
                }
            });
        }
    };

    public static e a(Context context) {
        return api;
    }
}
