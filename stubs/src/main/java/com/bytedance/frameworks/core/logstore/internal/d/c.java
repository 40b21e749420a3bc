package com.bytedance.frameworks.core.logstore.internal.d;

/**
 * Stand-in for the vendor log store's policy of a rolling file: fileNum files in all, the current
 * one and fileNum - 1 backups.
 */
public class c extends a_2 {
    private final int fileNum;

    public c(int fileNum) {
        this.fileNum = fileNum;
    }

    @Override
    public int getMaxBackups() {
        return Math.max(0, fileNum - 1);
    }
}
