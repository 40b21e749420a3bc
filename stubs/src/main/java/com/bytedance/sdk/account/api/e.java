package com.bytedance.sdk.account.api;

import com.bytedance.sdk.account.api.a.a_2;
import com.bytedance.sdk.account.api.a.c;

/**
 * Part of the account SDK stand-in: the account API, a(callback) signs the user out, a(scenario,
 * callback) asks for a new captcha.
 */
public interface e {
    void a(a_2<c> logoutCallback);

    void a(int scenario, com.bytedance.sdk.account.c.b.a.b_2 captchaCallback);
}
