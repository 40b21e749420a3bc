package com.bytedance.sdk.account.c.b.a;

import com.bytedance.sdk.account.api.a.d;

/**
 * Part of the account SDK stand-in: the callback of a captcha call: b(answer) success,
 * a(answer, error) failure, a(answer, captcha) a captcha to enter; a() cancels it, and an answer
 * still to come is dropped.
 */
public abstract class b_2 {
    private volatile boolean cancelled;

    public abstract void b(d<com.bytedance.sdk.account.c.a.d> response);

    public abstract void a(d<com.bytedance.sdk.account.c.a.d> response, int error);

    public abstract void a(d<com.bytedance.sdk.account.c.a.d> response, String captcha);

    public void a() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
