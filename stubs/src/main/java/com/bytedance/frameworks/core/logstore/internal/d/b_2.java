package com.bytedance.frameworks.core.logstore.internal.d;

import com.bytedance.frameworks.core.logstore.internal.core.LogEvent;

/**
 * Stand-in for the vendor log store's policy of one level's file: only the events of that level.
 */
public class b_2 extends a_2 {
    private final int level;

    public b_2(int level) {
        this.level = level;
    }

    @Override
    public boolean accept(LogEvent event) {
        return event.level == level;
    }
}
