/*
 * Recycles log records through a free list capped at 50 so frequent logging reuses objects instead
 * of allocating one per message. obtain pops from the list, or allocates when it is empty, and
 * release clears the record and pushes it back; both touch the list only under sPoolLock.
 */
package com.edu.android.common.keylog;

import com.bytedance.frameworks.core.logstore.internal.core.LogEvent;

import java.text.SimpleDateFormat;

/**
 * Pooled log record. Fields level, loggerName and message hold the level, tag and message that
 * obtain assigns.
 */
public class LogEntry extends LogEvent {

    private static final Object sPoolLock = new Object();
    private static int sPoolSize;
    private static LogEntry sPool;
    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * Link to the next free entry, set only while this entry sits in the pool.
     */
    private LogEntry next;

    @Override
    public String toString() {
        return message;
    }

    public static LogEntry obtain() {
        synchronized (sPoolLock) {
            if (sPool != null) {
                LogEntry e = sPool;
                sPool = e.next;
                e.next = null;
                --sPoolSize;
                return e;
            }
        }

        return new LogEntry();
    }

    public static LogEntry obtain(int level, String tag, String msg) {
        LogEntry entry = obtain();
        entry.level = level;
        entry.loggerName = tag;
        entry.message = msg;
        return entry;
    }

    @Override
    public void release() {
        // Fields are cleared first so a pooled entry holds no stale message; when the pool already
        // holds 50 entries this one is simply not kept.
        this.level = 0;
        this.loggerName = null;
        this.message = null;
        // Return the entry to the pool, keeping at most 50 entries
        synchronized (sPoolLock) {
            if (sPoolSize < 50) {
                this.next = sPool;
                sPool = this;
                ++sPoolSize;
            }

        }
    }
}
