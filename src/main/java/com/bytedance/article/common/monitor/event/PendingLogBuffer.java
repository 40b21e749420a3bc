/*
 * Holds event logs made before MonitorManager exists and replays them once into EventLogger on a
 * background task. add keeps a bounded first-in-first-out list. flush marks the buffer spent only
 * when MonitorManager is present, and after that add ignores new entries.
 */
package com.bytedance.article.common.monitor.event;

import com.bytedance.article.common.monitor.model.StringPair;
import com.bytedance.frameworks.core.thread.Task;
import com.bytedance.frameworks.core.thread.TaskExecutor;
import com.bytedance.monitor.core.MonitorManager;

import java.util.LinkedList;

public class PendingLogBuffer {
    private final LinkedList<StringPair> entries = new LinkedList<>();
    private volatile boolean flushed = false;

    void add(String logType, String logJson) {
        if (flushed) {
            return;
        }
        synchronized (entries) {
            // Dropping the oldest entry once the size exceeds 40 caps the list at 41 entries.
            if (entries.size() > 40) {
                entries.poll();
            }
            entries.add(new StringPair(logType, logJson));
        }
    }

    void flush() {
        if (flushed) {
            return;
        }
        // Without MonitorManager the flag stays false so a later tick retries; the task then finds
        // no manager and keeps the entries.
        if (MonitorManager.getInstance() != null)
            flushed = true;
        TaskExecutor.getInstance().execute(new Task() {
            @Override
            public void run() {
                try {
                    if (MonitorManager.getInstance() != null) {
                        LinkedList<StringPair> need = new LinkedList<>();
                        synchronized (entries) {
                            need.addAll(entries);
                            entries.clear();
                        }
                        while (!need.isEmpty()) {
                            StringPair p = need.poll();
                            if (p != null)
                                EventLogger.getInstance().log(p.key, p.value, null, false);
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }
}
