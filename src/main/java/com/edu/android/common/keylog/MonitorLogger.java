/*
 * Sets up one process-wide log dispatcher that writes messages to files and, when the logcat flag
 * is set, to an instance of d. A Builder chooses the mode: mode 1 builds a single rolling file
 * appender with a file-count policy, while any other mode builds one file appender per level from
 * VERBOSE up to ASSERT beside the given path. Creation happens once, under a lock on the class and
 * only after prepareDir succeeds, and later builds are ignored. Until then logWithLevel and info
 * silently drop every message.
 */
package com.edu.android.common.keylog;

import android.util.Log;

import com.bytedance.frameworks.core.logstore.RollingFileAppender;
import com.bytedance.frameworks.core.logstore.internal.PatternLayout;
import com.bytedance.frameworks.core.logstore.internal.a.d;
import com.bytedance.frameworks.core.logstore.internal.core.LogDispatcher;

import java.io.File;
import java.io.IOException;

public class MonitorLogger extends LogDispatcher {
    /**
     * Written by Builder.log before initialization; the value 1 selects the single rolling file.
     */
    private static int sMode = 1;
    private static MonitorLogger sInstance;
    /**
     * Any set bit in the mask enables that output; other bits in flags are ignored.
     */
    public static int FLAG_LOGCAT = 2;
    public static int FLAG_FILE = 4;

    /**
     * Recorded only when a constructor finishes without an IOException.
     */
    private static String sLogDir;

    public static void info(String tag, String msg) {
        // Level 4 matches android.util.Log.INFO.
        logWithLevel(4, tag, msg);
    }

    public static void logWithLevel(int level, String tag, String msg) {
        if (sInstance != null) {
            // The entry comes from the LogEntry pool and is not released in this method.
            LogEntry entry = LogEntry.obtain(level, tag, msg);
            sInstance.log(entry);
        }
    }

    private static void initLogger(String logDir, int fileNum, com.bytedance.frameworks.core.logstore.internal.b.a.a_2 filter, int memSizePerFile, int flags) {
        // Checked outside the lock so calls made after creation skip locking, then checked again
        // inside so two racing callers cannot both construct. A prepareDir failure leaves
        // sInstance null, so a later call may retry.
        if (sInstance == null) {
            synchronized (MonitorLogger.class) {
                if (sInstance == null && prepareDir(logDir)) {
                    // The policy is built from fileNum, which the Builder defaults to 2.
                    com.bytedance.frameworks.core.logstore.internal.d.c policy = new com.bytedance.frameworks.core.logstore.internal.d.c(fileNum);
                    sInstance = new MonitorLogger(logDir, policy, filter, memSizePerFile, flags);
                }

            }
        }

    }

    private static void initLogger(String logDir, int level, com.bytedance.frameworks.core.logstore.internal.b.a.a_2 filter, int flags, long verboseMax, long debugMax, long infoMax, long warnMax, long errorMax, long assertMax) {
        if (sInstance == null) {
            synchronized (MonitorLogger.class) {
                if (sInstance == null && prepareDir(logDir)) {
                    sInstance = new MonitorLogger(logDir, level, filter, flags, verboseMax, debugMax, infoMax, warnMax, errorMax, assertMax);
                }

            }
        }

    }

    /**
     * Returns true at once when the path exists. Otherwise it creates missing parent directories,
     * or, when the parent already exists, deletes each entry in it whose name does not contain the
     * path's last name: for /d/logs/app, a sibling app_old is kept and notes.txt is deleted. The
     * mkdirs and delete results are not checked, and any exception, such as a path with no parent,
     * yields false.
     */
    private static boolean prepareDir(String logDir) {
        try {
            File file = new File(logDir);
            if (file.exists()) {
                return true;
            }

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            } else {
                // Delete sibling files whose names do not contain the log file name
                File[] files = file.getParentFile().listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; ++i) {
                        File f = files[i];
                        if (!f.getName().contains(file.getName())) {
                            f.delete();
                        }
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    protected MonitorLogger(String logDir, com.bytedance.frameworks.core.logstore.internal.d.a_2 policy, com.bytedance.frameworks.core.logstore.internal.b.a.a_2 filter, int memSizePerFile, int flags) {
        super("Monitor Logger");
        boolean logCat = false;
        boolean writeFile = false;
        int LOGCAT = FLAG_LOGCAT & flags;
        if (LOGCAT > 0) {
            logCat = true;
        }

        if ((flags & FLAG_FILE) > 0) {
            writeFile = true;
        }

        PatternLayout layout = new PatternLayout("%m%n");

        try {
            // The rolling appender is built even when file output is off, so an IOException here
            // ends construction for either flag: no appender is added and sLogDir stays unset.
            RollingFileAppender rollingFileAppender = new RollingFileAppender(layout, logDir, "yyyy-MM-dd-HH-mm");
            // memSizePerFile comes from the Builder's bufferSize, 20 by default.
            rollingFileAppender.setMaxFileSize(memSizePerFile);
            rollingFileAppender.setPolicy(policy);
            if (filter != null) {
                rollingFileAppender.addFilter(filter);
            }

            if (writeFile) {
                // When both flags are set, file output is added before the d instance.
                addAppender(rollingFileAppender);
            }

            if (logCat) {
                addAppender(new d());
            }

            sLogDir = logDir;
        } catch (IOException e) {
            return;
        }
    }

    protected MonitorLogger(String logDir, int level, com.bytedance.frameworks.core.logstore.internal.b.a.a_2 filter, int flags, long verboseMax, long debugMax, long infoMax, long warnMax, long errorMax, long assertMax) {
        super("Monitor Logger");
        boolean logCat = (flags & FLAG_LOGCAT) > 0;
        boolean writeFile = (flags & FLAG_FILE) > 0;
        if (writeFile) {
            try {
                File logFile = new File(logDir);

                // One file appender per level, from the given level up to 7
                for (int currentLevel = level; currentLevel <= 7; ++currentLevel) {
                    PatternLayout layout = new PatternLayout("%m%n");
                    com.bytedance.frameworks.core.logstore.d appender = null;
                    File levelFile;
                    switch (currentLevel) {
                        case 2:
                            // Each level file sits in the parent of logDir with a level prefix:
                            // for /d/logs/app.log this gives /d/logs/VERBOSE_app.log, and likewise
                            // DEBUG_, INFO_, WARN_, ERROR_ and ASSERT_.
                            levelFile = new File(logFile.getParentFile(), "VERBOSE_" + logFile.getName());
                            appender = new com.bytedance.frameworks.core.logstore.d(layout, levelFile.getAbsolutePath(), true);
                            // Each appender receives, through its a methods, a b_2 built from its
                            // own level and then the maximum for that level, 1048576 by default.
                            appender.a(new com.bytedance.frameworks.core.logstore.internal.d.b_2(2));
                            appender.a(verboseMax);
                            addAppender(appender);
                            break;
                        case 3:
                            levelFile = new File(logFile.getParentFile(), "DEBUG_" + logFile.getName());
                            appender = new com.bytedance.frameworks.core.logstore.d(layout, levelFile.getAbsolutePath(), true);
                            appender.a(new com.bytedance.frameworks.core.logstore.internal.d.b_2(3));
                            appender.a(debugMax);
                            addAppender(appender);
                            break;
                        case 4:
                            levelFile = new File(logFile.getParentFile(), "INFO_" + logFile.getName());
                            appender = new com.bytedance.frameworks.core.logstore.d(layout, levelFile.getAbsolutePath(), true);
                            appender.a(new com.bytedance.frameworks.core.logstore.internal.d.b_2(4));
                            appender.a(infoMax);
                            addAppender(appender);
                            break;
                        case 5:
                            levelFile = new File(logFile.getParentFile(), "WARN_" + logFile.getName());
                            appender = new com.bytedance.frameworks.core.logstore.d(layout, levelFile.getAbsolutePath(), true);
                            appender.a(new com.bytedance.frameworks.core.logstore.internal.d.b_2(5));
                            appender.a(warnMax);
                            addAppender(appender);
                            break;
                        case 6:
                            levelFile = new File(logFile.getParentFile(), "ERROR_" + logFile.getName());
                            appender = new com.bytedance.frameworks.core.logstore.d(layout, levelFile.getAbsolutePath(), true);
                            appender.a(new com.bytedance.frameworks.core.logstore.internal.d.b_2(6));
                            appender.a(errorMax);
                            addAppender(appender);
                            break;
                        case 7:
                            levelFile = new File(logFile.getParentFile(), "ASSERT_" + logFile.getName());
                            appender = new com.bytedance.frameworks.core.logstore.d(layout, levelFile.getAbsolutePath(), true);
                            appender.a(new com.bytedance.frameworks.core.logstore.internal.d.b_2(7));
                            appender.a(assertMax);
                            addAppender(appender);
                            break;
                        default:
                            break;
                    }

                    // The shared filter, when one is given, is attached to every per-level
                    // appender after its level setup.
                    if (appender != null && filter != null) {
                        appender.a(filter);
                    }
                }
            } catch (IOException e) {
                return;
            }
        }

        if (logCat) {
            addAppender(new d());
        }

        sLogDir = logDir;
    }

    /**
     * Collects settings for either mode; only maxFiles, mode, flags and the error maximum can be
     * changed, and the rest keep the defaults set in the constructor.
     */
    public static class Builder {
        private com.bytedance.frameworks.core.logstore.internal.b.a.a_2 filter = null;
        private int mode;
        private int maxFiles;
        private int bufferSize;
        private int flags;
        private long verboseMaxSize;
        private long debugMaxSize;
        private long infoMaxSize;
        private long warnMaxSize;
        private long errorMaxSize;
        private long assertMaxSize;

        public Builder() {
            this.mode = 1;
            this.maxFiles = 2;
            this.bufferSize = 20;
            this.flags = MonitorLogger.FLAG_LOGCAT | MonitorLogger.FLAG_FILE;
            // Each level maximum defaults to 1048576 and is used only outside mode 1.
            this.verboseMaxSize = 1048576L;
            this.debugMaxSize = 1048576L;
            this.infoMaxSize = 1048576L;
            this.warnMaxSize = 1048576L;
            this.errorMaxSize = 1048576L;
            this.assertMaxSize = 1048576L;
        }

        public MonitorLogger.Builder setMaxFiles(int maxFiles) {
            this.maxFiles = maxFiles;
            return this;
        }

        public MonitorLogger.Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public MonitorLogger.Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        public MonitorLogger.Builder setErrorMaxSize(long size) {
            this.errorMaxSize = size;
            return this;
        }

        public void log(String logFile) {
            // sMode is written before initialization even when a logger already exists, so a
            // second build changes sMode but keeps the first logger and the mode it was built
            // with.
            MonitorLogger.sMode = this.mode;
            // Mode 1 uses a single rolling file, other modes one file per level
            if (MonitorLogger.sMode == 1) {
                MonitorLogger.initLogger(logFile, this.maxFiles, this.filter, this.bufferSize, this.flags);
            } else {
                // maxFiles and bufferSize play no part here, just as the per-level maxima play no
                // part in mode 1.
                MonitorLogger.initLogger(logFile, Log.VERBOSE, this.filter, this.flags, this.verboseMaxSize, this.debugMaxSize, this.infoMaxSize, this.warnMaxSize, this.errorMaxSize, this.assertMaxSize);
            }

        }
    }

}
