package com.bytedance.common.utility.b;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Stand-in for the vendor SDK's weak handler: a Handler that passes each message to its
 * {@link a_2} while that is still alive, without keeping it alive.
 */
public class c extends Handler {
    public interface a_2 {
        void handleMsg(Message msg);
    }

    private final WeakReference<a_2> target;

    public c(a_2 handler) {
        this(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper(), handler);
    }

    public c(Looper looper, a_2 handler) {
        super(looper);
        target = new WeakReference<>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        a_2 handler = target.get();
        if (handler != null && msg != null) {
            handler.handleMsg(msg);
        }
    }
}
