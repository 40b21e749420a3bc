/*
 * Helpers for local files: a human-readable size string, recursive directory deletion, copying a
 * file or stream into a directory, and zipping a file or directory tree. copyFile opens the source
 * and hands it to saveStream, which writes it in 1024-byte chunks. zipFiles walks a tree
 * recursively through addEntry. Most failures come back as false, while zipFiles passes its
 * exceptions to the caller.
 */
package com.bytedance.common.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils {

    public static final String TAG = "a";

    // Rounding mode 4 is BigDecimal.ROUND_HALF_UP
    public static String formatSize(double size) {
        // Each step divides by 1024 and stops at the first unit where the value is at least 1,
        // keeping two decimal places. Example: 1536 gives "1.50KB". Sizes under 1024 keep the raw
        // double, so 512 gives "512.0Byte(s)".
        double kiloBytes = size / 1024.0D;
        if (kiloBytes < 1.0D) {
            return size + "Byte(s)";
        } else {
            double megaBytes = kiloBytes / 1024.0D;
            if (megaBytes < 1.0D) {
                return (new BigDecimal(Double.toString(kiloBytes))).setScale(2, 4).toPlainString() + "KB";
            } else {
                double gigaBytes = megaBytes / 1024.0D;
                if (gigaBytes < 1.0D) {
                    return (new BigDecimal(Double.toString(megaBytes))).setScale(2, 4).toPlainString() + "MB";
                } else {
                    double teraBytes = gigaBytes / 1024.0D;
                    // The TB branch builds the BigDecimal from the double itself rather than from
                    // its string form, so the exact binary value is what gets rounded there.
                    return teraBytes < 1.0D ? (new BigDecimal(Double.toString(gigaBytes))).setScale(2, 4).toPlainString() + "GB" : (new BigDecimal(teraBytes)).setScale(2, 4).toPlainString() + "TB";
                }
            }
        }
    }

    /**
     * Deletes children depth-first, because File.delete fails on a non-empty directory. A missing
     * path or a plain file is left alone, and failed deletions are ignored.
     */
    public static void deleteDir(String path) {
        File dir;
        if ((dir = new File(path)).exists() && dir.isDirectory()) {
            File[] files;
            int count = (files = dir.listFiles()).length;

            for(int i = 0; i < count; ++i) {
                File child;
                if ((child = files[i]).isDirectory()) {
                    deleteDir(child.getAbsolutePath());
                } else {
                    child.delete();
                }
            }

            dir.delete();
        }
    }

    /**
     * Returns false when any argument is empty or the source cannot be opened. The stream is
     * closed both in saveStream and in this finally, and closing a FileInputStream twice has no
     * further effect.
     */
    public static boolean copyFile(String srcPath, String destDir, String fileName) {
        if (!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(destDir) && !TextUtils.isEmpty(fileName)) {
            FileInputStream inputStream = null;

            try {
                inputStream = new FileInputStream(srcPath);
                return saveStream(inputStream, destDir, fileName);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Creates dirPath with any missing parents and overwrites fileName if it exists. Past the null
     * check, inputStream is closed on every path, including failures.
     */
    public static boolean saveStream(InputStream inputStream, String dirPath, String fileName) {
        if (inputStream == null) {
            return false;
        } else {
            FileOutputStream outputStream = null;

            try {
                File dir = new File(dirPath);
                if (!dir.exists() && !dir.mkdirs()) {
                    return false;
                }

                File file = new File(dir, fileName);
                outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];

                int read;
                while((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();
                outputStream.close();
                inputStream.close();
                return true;
            } catch (Exception e) {
                Log.d(TAG, "save inputstream error: " + e);
                return false;
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception ignored) {
                    }
                }

                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * srcPath may be a single file or a directory, and the archive at zipPath is created or
     * overwritten.
     */
    public static void zipFiles(String srcPath, String zipPath) throws Exception {
        File srcFile = new File(srcPath);
        zipFileTo(zipPath, srcFile);
    }

    private static void zipFileTo(String zipPath, File srcFile) throws Exception {
        ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(zipPath));
        // A source directory gets the empty name, so the entries of its children are named relative
        // to it; a single source file keeps its own name.
        addEntry(zipStream, srcFile, srcFile.isDirectory() ? "" : srcFile.getName());
        zipStream.close();
    }

    /**
     * Files are copied byte by byte and each entry name is printed to standard output. Directories
     * get an entry ending in "/" and recurse with child names appended. Example: zipping directory
     * "logs" that holds "a.txt" and "old/b.txt" gives the entries "/", "a.txt", "old/" and
     * "old/b.txt".
     */
    private static void addEntry(ZipOutputStream zipStream, File file, String entryName) throws Exception {
        if (!file.isDirectory()) {
            zipStream.putNextEntry(new ZipEntry(entryName));
            FileInputStream inputStream = new FileInputStream(file);
            System.out.println(entryName);

            int data;
            while((data = inputStream.read()) != -1) {
                zipStream.write(data);
            }

            inputStream.close();
        } else {
            File[] children = file.listFiles();
            zipStream.putNextEntry(new ZipEntry(entryName + "/"));
            String prefix = entryName.length() == 0 ? "" : entryName + "/";

            for(int i = 0; i < children.length; ++i) {
                addEntry(zipStream, children[i], prefix + children[i].getName());
            }

        }
    }
}
