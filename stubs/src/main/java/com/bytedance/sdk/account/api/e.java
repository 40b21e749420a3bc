package com.bytedance.sdk.account.api;

import com.bytedance.sdk.account.api.a.a_2;
import com.bytedance.sdk.account.api.a.c;

/** Part of the account SDK stand-in: the account API, a(callback) signs the user out. */
public interface e {
    void a(a_2<c> logoutCallback);
}
