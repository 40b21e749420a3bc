package com.ss.ttvideoengine.net;

import com.ss.ttvideoengine.utils.Error;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for the video engine's own HTTP client, which it uses when the app hands it none
 * (setNetworkClient): a GET on a worker thread whose answer is a JSON object; a failed request or
 * an answer that is not JSON is an error (-9994), an HTTP error status its status code.
 */
public class DefaultNetClient extends TTVNetClient {
    private volatile boolean cancelled;

    @Override
    public void startTask(final String url, final Map<String, String> headers, final CompletionListener listener) {
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                Error error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    int status = connection.getResponseCode();
                    if (status / 100 != 2) {
                        error = new Error("", status, "http fail");
                    } else {
                        try (InputStream in = connection.getInputStream()) {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                            json = new JSONObject(out.toString("UTF-8"));
                        }
                    }
                } catch (Exception e) {
                    error = new Error("", -9994, e.toString());
                }
                if (!cancelled) {
                    listener.onCompletion(json, error);
                }
            }
        }, "video-net").start();
    }

    @Override
    public void startTask(String url, CompletionListener listener) {
        startTask(url, null, listener);
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
