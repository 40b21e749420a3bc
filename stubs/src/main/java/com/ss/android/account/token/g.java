package com.ss.android.account.token;

import org.json.JSONObject;

/** Stand-in for the token manager's monitor hook: a(event, params, category). */
public interface g {
    void a(String event, JSONObject params, JSONObject category);
}
