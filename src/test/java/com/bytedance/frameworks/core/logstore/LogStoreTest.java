package com.bytedance.frameworks.core.logstore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bytedance.frameworks.core.logstore.internal.core.LogDispatcher;
import com.bytedance.frameworks.core.logstore.internal.core.LogEvent;
import com.bytedance.frameworks.core.logstore.writer.LogStoreWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/** The log store as LogStoreWriter sets it up: the pattern "%m%n", a file rolled each minute into gzipped backups. */
public class LogStoreTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eachMinutesLinesAreRolledIntoAGzippedBackupAndOnlyTheNewestBackupsStay() throws IOException {
        File log = new File(folder.getRoot(), "logs/monitor-logstore.log");
        LogStoreWriter writer = new LogStoreWriter();
        writer.setFileName(log.getPath());
        writer.setMaxBackups(1);
        List<File> rolled = new ArrayList<>();
        writer.setListener(rolled::add);
        writer.start();

        long minute = 60_000L;
        long start = System.currentTimeMillis() / minute * minute;
        SimpleDateFormat period = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.US);
        File first = new File(log.getPath() + "." + period.format(new Date(start)) + ".gz");
        File second = new File(log.getPath() + "." + period.format(new Date(start + minute)) + ".gz");
        LogDispatcher.getInstance().dispatch(new LogEvent("monitor", start, "first"));
        LogDispatcher.getInstance().dispatch(new LogEvent("monitor", start + 1000, "second"));
        LogDispatcher.getInstance().dispatch(new LogEvent("monitor", start + minute, "third"));
        assertEquals("first\nsecond\n", gunzip(first));
        assertEquals("third\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));

        LogDispatcher.getInstance().dispatch(new LogEvent("monitor", start + 2 * minute, "fourth"));
        assertEquals(List.of(first, second), rolled);
        assertEquals("third\n", gunzip(second));
        assertEquals("fourth\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        // one backup at most: the older one is gone
        assertArrayEquals(new File[] {log, second}, sorted(log.getParentFile().listFiles()));
    }

    private static File[] sorted(File[] files) {
        java.util.Arrays.sort(files);
        return files;
    }

    private static String gunzip(File file) throws IOException {
        try (InputStream in = new GZIPInputStream(new FileInputStream(file))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
