package com.bytedance.frameworks.core.logstore.internal.core;

import com.bytedance.frameworks.core.logstore.RollingFileAppender;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor log store's root logger: it hands each event to every appender added.
 * Its writer logs a line as an event of now.
 */
public class LogDispatcher {
    private static final LogDispatcher INSTANCE = new LogDispatcher();
    private final List<RollingFileAppender> appenders = new CopyOnWriteArrayList<>();
    private final Writer writer = new Writer();

    public static LogDispatcher getInstance() {
        return INSTANCE;
    }

    public void addAppender(RollingFileAppender appender) {
        appenders.add(appender);
    }

    public void dispatch(LogEvent event) {
        for (RollingFileAppender appender : appenders) {
            appender.append(event);
        }
    }

    public Writer getWriter() {
        return writer;
    }

    public class Writer {
        public void write(String message) {
            dispatch(new LogEvent("logstore", System.currentTimeMillis(), message));
        }
    }
}
