/*
 * Copies a file through a gzip stream into a file at the given destination path and then deletes
 * the uncompressed source; a source that does not exist is skipped without creating any output.
 */
package com.bytedance.frameworks.core.logstore.compress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * 日志压缩类
 */
public class GzipCompressor {

    public static void gzipFile(String destination, File source) throws IOException { //Destination --- gz File;source --- uncompressed File.
        if (!source.exists()) {
            return;
        }
        FileInputStream in = null;
        GZIPOutputStream out = null;
        FileOutputStream outFile = null;
        try {
            in = new FileInputStream(source);
            outFile = new FileOutputStream(new File(destination));
            out = new GZIPOutputStream(outFile);
            byte[] buffer = new byte[1024];
            int bytes_read;
            while ((bytes_read = in.read(buffer)) != -1)
                out.write(buffer, 0, bytes_read);
            // Closing and nulling the input before the delete releases the source file, and the
            // null keeps the finally block from closing it a second time.
            in.close();
            in = null;
            source.delete();
        } finally {
            if (out != null) {
                out.close();
            }
            if (outFile != null) {
                outFile.close();
            }
            if (in != null) {
                in.close();
            }
        }
    }
}
