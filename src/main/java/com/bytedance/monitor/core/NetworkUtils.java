/*
 * Posts bodies over HTTP for the monitor. post can gzip a byte body first, and uploadFile builds a
 * multipart form in memory; both end in send. send opens the connection, writes the body with a
 * fixed length, rejects any non-2xx status, and reads a capped reply through copy.
 * MonitorManager's sender calls send directly with a gzip Content-Encoding, and the network checks
 * delegate to j.
 */
package com.bytedance.monitor.core;

import android.content.Context;

import com.bytedance.common.utility.j;
import com.bytedance.monitor.common.core.http.HttpStatusException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The monitor's HTTP uploads (POST over HttpURLConnection) and network checks. A reply other than
 * 2xx throws HttpStatusException with its status; the reply's body is read up to maxBytes.
 */
public class NetworkUtils {

    public enum CompressionType {
        GZIP
    }

    public static boolean isNetworkAvailable(Context context) {
        return j.c(context);
    }

    public static boolean isWifi(Context context) {
        return j.e(context) == j.a_2.WIFI;
    }

    /**
     * Posts data, gzipped when compression is GZIP, and returns the reply; acceptGzip asks for a
     * gzipped reply.
     */
    public static String post(int maxBytes, String url, byte[] data, CompressionType compression, String contentType,
                              boolean acceptGzip) throws IOException {
        if (compression == CompressionType.GZIP) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Try-with-resources closes the gzip stream before toByteArray. Closing is what writes
            // the gzip trailer; without it the bytes would be incomplete.
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(data);
            }
            return send(maxBytes, url, out.toByteArray(), contentType, "gzip", acceptGzip);
        }
        return send(maxBytes, url, data, contentType, null, acceptGzip);
    }

    /** Posts the file as the part "file" of a multipart form, with params as fields. */
    public static String uploadFile(String url, File file, Map<String, String> params, String charset, boolean gzip)
            throws IOException {
        String boundary = "----monitor" + System.currentTimeMillis();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes(charset));
            }
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + file.getName() + (gzip ? ".gz" : "") + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                .getBytes(charset));
        try (InputStream in = new FileInputStream(file)) {
            // Only the file part is gzipped. finish writes the gzip trailer without closing body,
            // so the closing boundary can still be appended after it.
            OutputStream part = gzip ? new GZIPOutputStream(body) : body;
            copy(in, part, Long.MAX_VALUE);
            if (gzip) {
                ((GZIPOutputStream) part).finish();
            }
        }
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(charset));
        // No cap on the reply. The encoding is null because gzip applies only to the file part,
        // not to the whole request.
        return send(Integer.MAX_VALUE, url, body.toByteArray(), "multipart/form-data; boundary=" + boundary, null, false);
    }

    static String send(long maxBytes, String url, byte[] body, String contentType, String encoding,
                       boolean acceptGzip) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            // Sends the body with a known Content-Length instead of buffering or chunking it. This
            // must be set before the connection is opened by getOutputStream.
            connection.setFixedLengthStreamingMode(body.length);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType);
            if (encoding != null) {
                connection.setRequestProperty("Content-Encoding", encoding);
            }
            if (acceptGzip) {
                connection.setRequestProperty("Accept-Encoding", "gzip");
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            // Any status outside 200–299 throws before the body is read; HttpSender takes the
            // status from this exception.
            if (status < 200 || status >= 300) {
                throw new HttpStatusException(status, connection.getResponseMessage());
            }
            InputStream in = connection.getInputStream();
            // The reply is decompressed only when the server marks it gzip.
            if ("gzip".equals(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // The cap counts decompressed bytes. A reply cut in the middle of a UTF-8 sequence is
            // decoded as it stands.
            copy(in, reply, maxBytes);
            return new String(reply.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // In finally, so the connection is released even when the status check or a read
            // throws.
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out, long maxBytes) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int count;
        // The min keeps each read within both the buffer and the remaining allowance, so the int
        // cast cannot overflow. For example, maxBytes 10000 reads at most 8192, then at most 1808.
        // The loop ends at the cap or at end of stream, and a maxBytes of 0 or less copies
        // nothing.
        while (total < maxBytes && (count = in.read(buffer, 0, (int) Math.min(buffer.length, maxBytes - total))) > 0) {
            out.write(buffer, 0, count);
            total += count;
        }
    }
}
