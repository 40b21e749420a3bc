/*
 * Runs a one-time setup through com.ss.android.account.token.a_2, unless the "disable_token" flag
 * in the "authTokenConfig" preferences is set. The setup forwards that library's events to
 * com.bytedance.a.a.a.f.a and registers settingsListener. Each of the listener's three callbacks
 * calls clearToken, which is guarded by tokenCleared so that repeat callbacks do nothing after the
 * first one succeeds.
 */
package com.edu.android.common.network;

import android.app.Application;
import android.content.SharedPreferences;

import org.json.JSONObject;

public class TokenConfig {
    public static String prefsName = "authTokenConfig";
    public static String disableTokenKey = "disable_token";
    private static volatile boolean started;
    private static volatile boolean tokenCleared;

    // 初始化
    public static void init(Application application) {
        if (started || application == null) {
            return;
        }
        // started is set before the try, so a failed or disabled setup is not retried by a later
        // init call in the same process.
        started = true;
        try {
            SharedPreferences prefs = application.getSharedPreferences(prefsName, 0);
            boolean disableToken = prefs.getBoolean(disableTokenKey, false);
            if (disableToken) {
                return;
            }
            com.ss.android.account.token.a_2.a(application, new com.ss.android.account.token.b_2().a(true).a(600000L)
                    .a(new com.ss.android.account.token.g() {
                        @Override
                        public void a(String event, JSONObject params, JSONObject category) {
                            com.bytedance.a.a.a.f.a(event, params, category);
                        }
                    }));
            com.ss.android.b.a_2.a(settingsListener);
        } catch (Exception e) {
        }
    }

    private static com.ss.android.b.a_2.a_3 settingsListener = new com.ss.android.b.a_2.a_3() {
        @Override
        public void a(boolean fromFile) {
            clearToken();
        }

        @Override
        public void a(boolean useFile, boolean forceUpdate) {
            clearToken();
        }

        @Override
        public void a(String update, String currentVersion) {
            clearToken();
        }

    };

    public static void clearToken() {
        if (!tokenCleared) {
            com.ss.android.account.token.a_2.a();
            // Set only after the call returns, so an exception from it leaves clearToken able to
            // try again.
            tokenCleared = true;
        }
    }
}
