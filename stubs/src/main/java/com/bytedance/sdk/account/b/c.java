package com.bytedance.sdk.account.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.sdk.account.api.a.a_2;
import com.bytedance.sdk.account.api.e;

/**
 * Stand-in for the vendor's account (sign-in) SDK: a(context) gives its API. Signing in and out
 * happens on the vendor's passport server, which is not here: a logout is logged (tag
 * "AccountSdk") and answered on the main thread with no error.
 */
public class c {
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
    };

    public static e a(Context context) {
        return api;
    }
}
