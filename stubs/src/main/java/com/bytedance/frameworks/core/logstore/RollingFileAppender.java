package com.bytedance.frameworks.core.logstore;

import com.bytedance.frameworks.core.logstore.compress.GzipCompressor;
import com.bytedance.frameworks.core.logstore.internal.PatternLayout;
import com.bytedance.frameworks.core.logstore.internal.core.LogEvent;
import com.bytedance.frameworks.core.logstore.internal.formatter.LogFormatter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the vendor log store's rolling file appender: the file appender ({@link d}), which
 * appends each event that its policy and filters take, laid out by the pattern layout, with its own
 * way of rolling. An event of another period of the date pattern than the file's content (with
 * "yyyy-MM-dd-HH-mm": another minute) rolls the file first: its content is gzipped
 * (GzipCompressor) to "file.period.gz" and the file begins anew; only the newest maxBackups backups
 * stay. A file that has reached its size (MiB) is rolled too (a second backup of one period
 * replaces the first).
 */
public class RollingFileAppender extends d {
    private final SimpleDateFormat periodFormat;
    private int maxBackups = 5;
    private LogStoreListener listener;
    private String period;

    public RollingFileAppender(PatternLayout layout, String fileName, String datePattern) throws IOException {
        super(layout, fileName, true);
        this.periodFormat = new SimpleDateFormat(datePattern, Locale.US);
        // the period of the file's content; a file just made is empty and so never rolled
        period = periodFormat.format(new Date(file.lastModified()));
    }

    public void setListener(LogStoreListener listener) {
        this.listener = listener;
    }

    public void setMaxBackups(int maxBackups) {
        this.maxBackups = maxBackups;
    }

    public void setFormatter(LogFormatter formatter) {
        layout.setMessageTransformer(formatter);
    }

    public void setMaxFileSize(int megabytes) {
        a(megabytes * 1024L * 1024L);
    }

    /** The policy's events, and its count of backups. */
    public void setPolicy(com.bytedance.frameworks.core.logstore.internal.d.a_2 policy) {
        a(policy);
        maxBackups = policy.getMaxBackups();
    }

    public void addFilter(com.bytedance.frameworks.core.logstore.internal.b.a.a_2 filter) {
        a(filter);
    }

    @Override
    protected void rollIfDue(LogEvent event) throws IOException {
        String eventPeriod = periodFormat.format(new Date(event.timeStamp));
        if ((!period.equals(eventPeriod) || file.length() >= maxFileSize) && file.length() > 0) {
            roll();
        }
        period = eventPeriod;
    }

    private void roll() throws IOException {
        File backup = new File(file.getPath() + "." + period + ".gz");
        GzipCompressor.gzipFile(backup.getPath(), file);
        File[] backups = file.getParentFile().listFiles(
                (dir, name) -> name.startsWith(file.getName() + ".") && name.endsWith(".gz"));
        if (backups != null && backups.length > maxBackups) {
            // the period in the name sorts them oldest first
            Arrays.sort(backups);
            for (int i = 0; i < backups.length - maxBackups; i++) {
                backups[i].delete();
            }
        }
        if (listener != null) {
            listener.onFileRolled(backup);
        }
    }
}
