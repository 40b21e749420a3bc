package com.bytedance.common.utility.c;

/** Stand-in for the vendor SDK's named worker thread: run() is the work, start() runs it. */
public class e extends Thread {
    public e() {
    }

    public e(String name) {
        super(name);
    }
}
