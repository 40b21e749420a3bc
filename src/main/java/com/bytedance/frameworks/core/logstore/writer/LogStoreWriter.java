/*
 * Registers a rolling file appender with the shared LogDispatcher, using the pattern, file name
 * and backup count held here. start writes to the configured file with the listener attached;
 * startWithFormatter instead writes through a LogFormatter into a "keyMethod" subdirectory that it
 * first clears of unrelated files. Setters must be called before either start method, since the
 * values are read only when the appender is created.
 */
package com.bytedance.frameworks.core.logstore.writer;

import com.bytedance.frameworks.core.logstore.LogStoreListener;
import com.bytedance.frameworks.core.logstore.RollingFileAppender;
import com.bytedance.frameworks.core.logstore.internal.PatternLayout;
import com.bytedance.frameworks.core.logstore.internal.core.LogDispatcher;
import com.bytedance.frameworks.core.logstore.internal.formatter.LogFormatter;

import java.io.File;
import java.io.IOException;

public class LogStoreWriter {
    private String pattern = "%m%n"; //日志格式
    private String fileName = "monitor-logstore.log";  //日志生成位置
    private int maxBackups = 5; // 最大备份个数
    private LogStoreListener listener;
    private boolean enabled = true;

    public void setListener(LogStoreListener listener) {
        this.listener = listener;
    }

    public void start() {
            configure();
    }

    public void startWithFormatter(LogFormatter formatter) {
            configureWithFormatter(formatter);
    }

    private void configure() {
        LogDispatcher dispatcher = LogDispatcher.getInstance();
        PatternLayout fileLayout = new PatternLayout(getPattern());
        try {
            // The appender is handed the date pattern "yyyy-MM-dd-HH-mm"; if its construction
            // throws IOException the error is ignored and no appender is added.
            RollingFileAppender appender = new RollingFileAppender(fileLayout, getFileName(), "yyyy-MM-dd-HH-mm");
            appender.setListener(listener);
            appender.setMaxBackups(getMaxBackups());
            dispatcher.addAppender(appender);
        } catch (IOException io) {
        }
    }

    private void configureWithFormatter(LogFormatter formatter) {
        LogDispatcher dispatcher = LogDispatcher.getInstance();
        PatternLayout fileLayout = new PatternLayout(getPattern());
        try {
            File file = new File(getFileName());
            // For example, "logs/monitor-logstore.log" becomes
            // "logs/keyMethod/keyMethod_monitor-logstore.log". A bare name has no parent, so
            // the directory becomes "keyMethod", relative to the working directory.
            File targetFile = new File(new File(file.getParentFile(), "keyMethod"), "keyMethod_"+file.getName());
            if (!targetFile.getParentFile().exists()) {
                targetFile.getParentFile().mkdirs();
            }
            // Runs before the appender is created, so only files whose names contain the
            // configured file name survive, such as "keyMethod_monitor-logstore.log".
            deleteOtherFiles(targetFile.getParentFile(), file.getName());

            RollingFileAppender appender = new RollingFileAppender(fileLayout, targetFile.getAbsolutePath(), "yyyy-MM-dd-HH-mm");
            appender.setMaxBackups(getMaxBackups());
            appender.setFormatter(formatter);
            dispatcher.addAppender(appender);
        } catch (IOException io) {
        }
    }

    /**
     * Deletes each entry of the directory whose name does not contain hasFileName; a missing
     * directory or null listing deletes nothing, and any exception silently ends the loop.
     */
    private void deleteOtherFiles(File parentFile, String hasFileName) {
        try {
            if (parentFile != null && parentFile.exists() && parentFile.isDirectory() && parentFile.listFiles() != null) {
                for (File file : parentFile.listFiles()) {
                    if (!file.getName().contains(hasFileName)) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public String getPattern() {
        return pattern;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getMaxBackups() {
        return maxBackups;
    }

    public void setMaxBackups(int maxBackups) {
        this.maxBackups = maxBackups;
    }
}
