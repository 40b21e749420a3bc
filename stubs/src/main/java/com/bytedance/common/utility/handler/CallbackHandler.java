package com.bytedance.common.utility.handler;

import android.os.Looper;

import com.bytedance.common.utility.b.c;

/**
 * Stand-in for the vendor SDK's callback handler: the weak handler {@link c} under the name the
 * task bases use, with the two names their copies give its callback (IHandler in the frameworks
 * copy, Callback in the account SDK's).
 */
public class CallbackHandler extends c {
    public interface IHandler extends c.a_2 {
    }

    public interface Callback extends c.a_2 {
    }

    public CallbackHandler(Looper looper, c.a_2 handler) {
        super(looper, handler);
    }
}
