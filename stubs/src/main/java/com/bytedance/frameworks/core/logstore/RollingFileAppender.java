package com.bytedance.frameworks.core.logstore;

import com.bytedance.frameworks.core.logstore.compress.GzipCompressor;
import com.bytedance.frameworks.core.logstore.internal.PatternLayout;
import com.bytedance.frameworks.core.logstore.internal.core.Appender;
import com.bytedance.frameworks.core.logstore.internal.core.LogEvent;
import com.bytedance.frameworks.core.logstore.internal.formatter.LogFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor log store's rolling file appender: each event is laid out by the pattern
 * layout and appended to the file. An event of another period of the date pattern than the file's
 * content (with "yyyy-MM-dd-HH-mm": another minute) rolls the file first: its content is gzipped
 * (GzipCompressor) to "file.period.gz" and the file begins anew; only the newest maxBackups backups
 * stay. A file that has reached its size (MiB) is rolled too (a second backup of one period
 * replaces the first). The events that its policy or a filter refuses are not written.
 */
public class RollingFileAppender implements Appender {
    private final PatternLayout layout;
    private final File file;
    private final SimpleDateFormat periodFormat;
    private int maxBackups = 5;
    private long maxFileSize = Long.MAX_VALUE;
    private com.bytedance.frameworks.core.logstore.internal.d.a_2 policy = new com.bytedance.frameworks.core.logstore.internal.d.a_2();
    private final List<com.bytedance.frameworks.core.logstore.internal.b.a.a_2> filters = new CopyOnWriteArrayList<>();
    private LogStoreListener listener;
    private String period;

    public RollingFileAppender(PatternLayout layout, String fileName, String datePattern) throws IOException {
        this.layout = layout;
        this.file = new File(fileName).getAbsoluteFile();
        this.periodFormat = new SimpleDateFormat(datePattern, Locale.US);
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        if (file.exists()) {
            period = periodFormat.format(new Date(file.lastModified()));
        }
        new FileOutputStream(file, true).close();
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
        maxFileSize = megabytes * 1024L * 1024L;
    }

    /** The policy's events, and its count of backups. */
    public void setPolicy(com.bytedance.frameworks.core.logstore.internal.d.a_2 policy) {
        this.policy = policy;
        maxBackups = policy.getMaxBackups();
    }

    public void addFilter(com.bytedance.frameworks.core.logstore.internal.b.a.a_2 filter) {
        filters.add(filter);
    }

    @Override
    public synchronized void append(LogEvent event) {
        if (!policy.accept(event)) {
            return;
        }
        for (com.bytedance.frameworks.core.logstore.internal.b.a.a_2 filter : filters) {
            if (!filter.accept(event)) {
                return;
            }
        }
        try {
            String eventPeriod = periodFormat.format(new Date(event.timeStamp));
            if (period != null && (!period.equals(eventPeriod) || file.length() >= maxFileSize) && file.length() > 0) {
                roll();
            }
            period = eventPeriod;
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                out.write(layout.format(event));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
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
