package com.bytedance.retrofit2.c;

import java.io.File;

/** Stand-in for the vendor HTTP stack's file part: a file with the mime type it is sent as. */
public class e {
    private final String mimeType;
    private final File file;

    public e(String mimeType, File file) {
        this.mimeType = mimeType;
        this.file = file;
    }

    public String mimeType() {
        return mimeType;
    }

    public File file() {
        return file;
    }
}
