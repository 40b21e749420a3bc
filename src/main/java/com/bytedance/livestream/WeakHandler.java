package com.bytedance.livestream;

/**
 * The vendor utility's weak handler (com.bytedance.common.utility.b.c) under the live SDK's name:
 * each message goes to handleMsg of the target while that is still alive.
 */
public class WeakHandler extends com.bytedance.common.utility.b.c {
    /**
     * Adds nothing. It only lets callers use the live SDK's type name.
     */
    public interface IHandler extends com.bytedance.common.utility.b.c.a_2 {
    }

    public WeakHandler(IHandler handler) {
        super(handler);
    }
}
