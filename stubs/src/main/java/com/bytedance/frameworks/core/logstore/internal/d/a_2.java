package com.bytedance.frameworks.core.logstore.internal.d;

import com.bytedance.frameworks.core.logstore.internal.core.LogEvent;

/**
 * Stand-in for the vendor log store's policy of an appender: which events it writes (all) and how
 * many older files of its own it keeps (none).
 */
public class a_2 {
    public boolean accept(LogEvent event) {
        return true;
    }

    public int getMaxBackups() {
        return 0;
    }
}
