package com.bytedance.frameworks.core.logstore;

import com.bytedance.frameworks.core.logstore.internal.PatternLayout;
import com.bytedance.frameworks.core.logstore.internal.core.Appender;
import com.bytedance.frameworks.core.logstore.internal.core.LogEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vendor log store's file appender: each event that its policy (a(policy)) and
 * filters (a(filter)) take is laid out by the pattern layout and appended to the file, which is
 * begun anew unless append is set. A file that has reached its size (a(bytes)) moves to
 * "file.1" (replacing the one before) and the file begins anew; a subclass may roll otherwise
 * (rollIfDue).
 */
public class d implements Appender {
    protected final PatternLayout layout;
    protected final File file;
    protected long maxFileSize = Long.MAX_VALUE;
    private com.bytedance.frameworks.core.logstore.internal.d.a_2 policy = new com.bytedance.frameworks.core.logstore.internal.d.a_2();
    private final List<com.bytedance.frameworks.core.logstore.internal.b.a.a_2> filters = new CopyOnWriteArrayList<>();

    public d(PatternLayout layout, String fileName, boolean append) throws IOException {
        this.layout = layout;
        this.file = new File(fileName).getAbsoluteFile();
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        new FileOutputStream(file, append).close();
    }

    public void a(com.bytedance.frameworks.core.logstore.internal.d.a_2 policy) {
        this.policy = policy;
    }

    public void a(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void a(com.bytedance.frameworks.core.logstore.internal.b.a.a_2 filter) {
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
            rollIfDue(event);
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
                out.write(layout.format(event));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Before the event is written: a file that has reached its size moves to "file.1". */
    protected void rollIfDue(LogEvent event) throws IOException {
        if (file.length() >= maxFileSize) {
            File backup = new File(file.getPath() + ".1");
            backup.delete();
            if (!file.renameTo(backup)) {
                throw new IOException("cannot roll " + file);
            }
        }
    }
}
