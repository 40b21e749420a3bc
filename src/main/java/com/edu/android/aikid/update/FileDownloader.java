/*
 * Downloads a URL into a local file over HttpURLConnection, making up to four connection attempts
 * and resuming through HTTP Range requests from the number of bytes already written. The
 * UpdateHelper is told the total size once a usable response arrives with nothing yet written, and
 * it gets progress after each chunk. Another thread may call cancel(), and the loop checks for it
 * at fixed points before stopping. The boolean result reports success. When the loop ends without
 * success the file is deleted, and the last recorded exception goes back through the first slot of
 * the caller's array.
 */
package com.edu.android.aikid.update;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class FileDownloader {

    final UpdateHelper manager;
    final Context context;
    /**
     * Written by cancel() on another thread and read inside download(), hence volatile; nothing in
     * this class sets it back to false once it is true.
     */
    volatile boolean cancelled;

    public FileDownloader(
            UpdateHelper updateManager,
            Context context) {
        this.manager = updateManager;
        this.context = context;
        this.cancelled = false;
    }

    public void cancel() {
        cancelled = true;
    }

    // return true if download ok
    boolean download(String urlString, String pathname, boolean useDefaultWebView, Exception[] excps) {

        // excps is an optional out-parameter: only index 0 is written, and only when some
        // exception was recorded, so it can be filled even when the result is true because an
        // earlier attempt failed and was retried.
        InputStream in = null;
        HttpURLConnection conn = null;
        FileOutputStream out = null;
        Exception excp = null;

        int read;
        int times = 0;
        int totalSize = 0;
        int download = 0;
        byte[] buffer = new byte[4096];
        File targetFile;

        boolean bDownloadOk = false;

        try {
            targetFile = new File(pathname);
            // Opened in append mode and kept open across every attempt, so resumed bytes continue
            // the same file after whatever it already held.
            out = new FileOutputStream(targetFile, true);

            // The label lets the inner read loop either start a new attempt (continue retry) or
            // end all attempts (break retry).
            retry:
            while (times < 4) {
                conn = (HttpURLConnection) new URL(urlString).openConnection();
                conn.setInstanceFollowRedirects(true);
                conn.setConnectTimeout(6000);
                conn.setReadTimeout(6000);

                if (cancelled) {
                    break;
                }

                // Counted only after the cancel check, so a cancel found here ends the download
                // without using up an attempt.
                times++;

                // continue where the previous attempt stopped
                if (download > 0) {
                    // For example, if the first attempt wrote 10000 bytes before a read failed,
                    // the next request carries "Range: bytes=10000-".
                    conn.addRequestProperty("Range", "bytes=" + download + "-");
                }

                int statusCode;
                try {
                    statusCode = conn.getResponseCode();
                } catch (IOException e) {
                    excp = e;
                    // If c.a(context) returns true, the connection is dropped and the next attempt
                    // begins; otherwise the attempts stop and this exception is the one reported.
                    if (com.ss.android.common.util.c.a(context)) {
                        conn.disconnect();
                        continue;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    excp = e;
                    break;
                }

                // interrupted
                if (cancelled) {
                    break;
                }

                // A fresh download needs 200 and a resumed one needs 206; a 200 after bytes were
                // written would resend the body from byte zero, so it is refused.
                if ((download == 0 && statusCode != HttpURLConnection.HTTP_OK)
                        || (download > 0 && statusCode != HttpURLConnection.HTTP_PARTIAL)) {
                    Log.w("UpdateDownloader", "download failed with code " + statusCode);
                    break;
                }

                // Runs while nothing has been written, so updateDownloadSize is called on the
                // first usable response, and again on a later attempt if no data arrived before.
                if (download == 0) {
                    // try to get the size
                    String trans_encoding = conn.getHeaderField("Transfer-Encoding");
                    if (trans_encoding == null) {
                        trans_encoding = null;
                    }

                    // Transfer-Encoding is chunked, so content-length not supposed to exist
                    String contLen = null;
                    if (trans_encoding == null) {
                        contLen = conn.getHeaderField("Content-Length");
                        if (contLen != null) {
                            // A malformed value throws NumberFormatException, which the outer
                            // catch turns into a false result.
                            totalSize = Integer.parseInt(contLen);
                        }
                    } else {
                        // -1 marks the size as unknown, which later skips the end-of-stream length
                        // check.
                        totalSize = -1;
                    }

                    // Continues only with a known Content-Length or a chunked body; any other
                    // Transfer-Encoding leaves the size unknown and ends the download.
                    if (contLen == null && (trans_encoding == null || !trans_encoding.equalsIgnoreCase("chunked"))) {
                        // we can not know the length, do not download at all
                        Log.w("UpdateDownloader", "can not know content length, give up");
                        break;
                    }

                    manager.updateDownloadSize(totalSize, "", useDefaultWebView);
                }

                try {
                    in = conn.getInputStream();
                } catch (IOException e) {
                    excp = e;
                    if (com.ss.android.common.util.c.a(context)) {
                        Log.d("UpdateDownloader", "IOException when getting enttity for " + urlString + ": " + excp);
                        conn.disconnect();
                        continue;
                    } else {
                        break;
                    }
                }

                while (true) {
                    try {
                        read = in.read(buffer);
                    } catch (IOException e) {
                        excp = e;
                        Log.d("UpdateDownloader", "read failed");
                        try {
                            in.close();
                        } catch (Exception e2) {
                        }
                        conn.disconnect();
                        // A read failure restarts without the c.a check whenever attempts remain,
                        // and the byte count is kept so the next request resumes.
                        continue retry;
                    }

                    if (read == -1) {
                        // totalSize comes from the first 200 response and download counts bytes
                        // over all attempts, so a resumed file is checked against its full length.
                        if (totalSize > 0 && totalSize != download) {
                            Log.w("UpdateDownloader", "content length mismatch");
                        } else {
                            bDownloadOk = true;
                        }
                        conn.disconnect();
                        break retry;
                    }

                    download += read;

                    try {
                        out.write(buffer, 0, read);
                    } catch (Exception e) {
                        excp = e;
                        Log.w("UpdateDownloader", "can not write data: " + excp);
                        conn.disconnect();
                        break retry;
                    }

                    // The cap is 52428800 bytes, that is 50 × 1024 × 1024, checked after each
                    // chunk is written.
                    if (download > 52428800L) {
                        Log.w("UpdateDownloader", "exceed max_apk_size: " + download);
                        conn.disconnect();
                        break retry;
                    }

                    // interrupted
                    if (cancelled) {
                        conn.disconnect();
                        break retry;
                    }

                    // Called after each chunk of up to 4096 bytes, with totalSize -1 when the body
                    // is chunked.
                    manager.updateProgress(download, totalSize);
                }
            }

            out.close();

            if (bDownloadOk) {
                if (excps != null && excps.length > 0 && excp != null) {
                    excps[0] = excp;
                }
                if (conn != null) {
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                    }
                }
                return true;
            }

            out = null;
            // Reached after a cancel, a refused status, a size problem, a write failure, the cap,
            // or four used attempts; the partial file is removed.
            targetFile.delete();

            if (excps != null && excps.length > 0 && excp != null) {
                excps[0] = excp;
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
            return false;
        } catch (Exception e) {
            excp = e;
            Log.w("UpdateDownloader", "download exception: " + excp);
            if (excps != null && excps.length > 0 && excp != null) {
                excps[0] = excp;
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e2) {
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e2) {
                }
            }
            return false;
        } catch (Throwable t) {
            if (excps != null && excps.length > 0 && excp != null) {
                excps[0] = excp;
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                }
            }
            throw t;
        }
    }

}
