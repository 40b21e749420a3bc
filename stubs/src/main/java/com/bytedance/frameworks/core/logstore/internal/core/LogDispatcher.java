package com.bytedance.frameworks.core.logstore.internal.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor log store's logger: it hands each event to every appender added. The
 * root logger is the instance; its writer logs a line as an event of now. A logger of its own
 * (a subclass) logs its events with log(): stamped now, then released.
 */
public class LogDispatcher {
    private static final LogDispatcher INSTANCE = new LogDispatcher("logstore");
    private final String name;
    private final List<Appender> appenders = new CopyOnWriteArrayList<>();
    private final Writer writer = new Writer();

    protected LogDispatcher(String name) {
        this.name = name;
    }

    public static LogDispatcher getInstance() {
        return INSTANCE;
    }

    public void addAppender(Appender appender) {
        appenders.add(appender);
    }

    public void dispatch(LogEvent event) {
        for (Appender appender : appenders) {
            appender.append(event);
        }
    }

    public void log(LogEvent event) {
        event.timeStamp = System.currentTimeMillis();
        dispatch(event);
        event.release();
    }

    public Writer getWriter() {
        return writer;
    }

    public class Writer {
        public void write(String message) {
            dispatch(new LogEvent(name, System.currentTimeMillis(), message));
        }
    }
}
