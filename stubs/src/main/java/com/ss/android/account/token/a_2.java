package com.ss.android.account.token;

import android.app.Application;
import android.util.Log;

import java.util.List;

/**
 * Stand-in for the vendor's account-token manager, which keeps the session token fresh against
 * the vendor's token server. There is no token server here: a(app, config) keeps the settings,
 * a() clears the token, a(url, headers, expired, extra) is the app's notice that a request's
 * session ended; each is logged (tag "TokenManager").
 */
public class a_2 {
    private static final String TAG = "TokenManager";
    private static b_2 config;

    public static void a(Application application, b_2 tokenConfig) {
        config = tokenConfig;
        Log.i(TAG, "started, refresh every " + tokenConfig.interval() + " ms");
    }

    public static void a() {
        Log.i(TAG, "token cleared");
    }

    public static void a(String url, List<?> headers, boolean expired, Object extra) {
        Log.i(TAG, "session ended for " + url);
        if (config != null && config.monitor() != null) {
            config.monitor().a("token_session_end", null, null);
        }
    }
}
