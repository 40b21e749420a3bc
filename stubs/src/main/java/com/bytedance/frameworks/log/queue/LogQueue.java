package com.bytedance.frameworks.log.queue;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the vendor SDK's upload queue of log entries. enqueue keeps an entry (a JSON object
 * as text) while the state says the queue is enabled; a daemon thread sends what is queued as one
 * gzipped batch {"data": [entries]} to the config's urls in turn, through send, at once. A batch
 * that no url took is tried again, up to the config's retry count: after the state's interval when
 * the network failed, else after its retry delay (the backoff after server errors) if there is one,
 * else after its interval; then it is dropped.
 */
public abstract class LogQueue {

    public interface Config {
        String getKey();

        List<String> getUrls();

        int getRetryCount();

        long getTimeoutMillis();
    }

    public interface State {
        boolean isEnabled();

        long getRetryDelay();

        boolean isNetworkFailed();

        long getIntervalMillis();
    }

    private final Config config;
    private final State state;
    private final LinkedBlockingQueue<String> entries = new LinkedBlockingQueue<>();

    protected LogQueue(Context context, Config config, State state) {
        this.config = config;
        this.state = state;
        Thread worker = new Thread(this::drain, "log-queue-" + config.getKey());
        worker.setDaemon(true);
        worker.start();
    }

    /** Sends a gzipped batch to the url; true when the server took it. */
    protected abstract boolean send(String url, byte[] gzip);

    public boolean enqueue(String entry) {
        if (entry == null || !state.isEnabled()) {
            return false;
        }
        return entries.offer(entry);
    }

    private void drain() {
        try {
            while (true) {
                List<String> batch = new ArrayList<>();
                batch.add(entries.take());
                entries.drainTo(batch);
                byte[] body = gzip("{\"data\":[" + String.join(",", batch) + "]}");
                for (int tries = 0; !sendToAny(body) && tries < config.getRetryCount(); tries++) {
                    long delay = state.getRetryDelay();
                    if (state.isNetworkFailed() || delay <= 0) {
                        delay = state.getIntervalMillis();
                    }
                    Thread.sleep(delay);
                }
            }
        } catch (InterruptedException | IOException e) {
            // the queue stops
        }
    }

    private boolean sendToAny(byte[] body) {
        List<String> urls = config.getUrls();
        if (urls != null) {
            for (String url : urls) {
                if (send(url, body)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static byte[] gzip(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
