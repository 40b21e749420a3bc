package com.ss.ttvideoengine.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.ttvideoengine.utils.Error;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the host of a media URL to an address with the system's (local) DNS, on a thread of
 * its own, and answers on the main thread. With the DNS cache on, an address resolved less than
 * the expiry time ago is answered at once, unless a fresh resolve is forced.
 */
public class DNSParser {
    public static final int TYPE_LOCAL = 0;
    private static final int DNS_FAILED = -9995;
    /** Each host resolved so far: its address and when it was resolved. */
    private static final Map<String, Object[]> cache = new HashMap<String, Object[]>();

    private final String host;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DNSCompletionListener listener;
    private boolean forceReparse;
    private boolean useDNSCache;
    /**
     * The default is 60 000 ms; with the cache on, an address resolved 61 s ago is resolved again.
     */
    private int expiredTimeMs = 60 * 1000;
    /**
     * Volatile because cancel() may run on another thread than the main-thread answers that read
     * it.
     */
    private volatile boolean cancelled;

    public DNSParser(Context context, String host, TTVNetClient netClient) {
        this.host = host;
    }

    public void setCompletionListener(DNSCompletionListener listener) {
        this.listener = listener;
    }

    public void setForceReparse() {
        this.forceReparse = true;
    }

    public void setIsUseDNSCache(boolean use) {
        this.useDNSCache = use;
    }

    public void setDNSExpiredTimeInMS(int ms) {
        this.expiredTimeMs = ms;
    }

    public int getType() {
        return TYPE_LOCAL;
    }

    public void start() {
        // forceReparse only skips reading the cache; the fresh result is still written to it.
        if (this.useDNSCache && !this.forceReparse) {
            String ip = cached(this.host, this.expiredTimeMs);
            if (ip != null) {
                // A cache hit also answers through the handler, so the listener is never called
                // inside start().
                answer(ip, null);
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking lookup, which is why it runs on a thread of its own and not on
                    // the main thread.
                    String ip = InetAddress.getByName(host).getHostAddress();
                    // The cache is static and shared by every parser. This lock keeps resolve
                    // threads and cached() from using the HashMap at the same time.
                    synchronized (cache) {
                        // Written even when the cache is off, so a later parser with the cache on
                        // can use it.
                        cache.put(host, new Object[] {ip, System.currentTimeMillis()});
                    }
                    answer(ip, null);
                } catch (Exception e) {
                    // Any failure, an unknown host included, becomes LOCAL_DNS code -9995; Error
                    // maps that to the next URL.
                    answer(null, new Error(Error.LOCAL_DNS, DNS_FAILED, e.toString()));
                }
            }
        }, "dns-" + this.host).start();
    }

    public void cancel() {
        // Only the first cancel posts onCancelled.
        if (this.cancelled) {
            return;
        }
        this.cancelled = true;
        // The resolve thread keeps running; its answer is dropped by the cancelled check in
        // answer().
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });
    }

    private static String cached(String host, int expiredTimeMs) {
        synchronized (cache) {
            Object[] entry = cache.get(host);
            // A miss needs strictly more than the expiry: with 60 000 ms, an entry exactly 60 000
            // ms old still hits.
            if (entry == null || System.currentTimeMillis() - (Long) entry[1] > expiredTimeMs) {
                return null;
            }
            return (String) entry[0];
        }
    }

    private void answer(final String ip, final Error error) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // A cancel that comes before this runs drops the answer, so no onCompletion
                // arrives after cancel().
                if (!cancelled && listener != null) {
                    listener.onCompletion(ip, error);
                }
            }
        });
    }
}
