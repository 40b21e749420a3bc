/*
 * Holds process-wide static configuration and hooks for the cache and network layer: URL checkers,
 * a user-agent provider, an event monitor and reporter, a host resolver and cookie helpers, each
 * stored by a static setter and read back by callers. The report and URL helpers copy the hook
 * into a local first, then do nothing (or return the input unchanged) when the hook is absent.
 * Monitor error and event calls also need the gate switch to be on. Timeouts scale a 15-second
 * base by the current connection quality. A ready flag and latch control cookie access:
 * getCookieManager blocks until setReady(true) is called or ten seconds pass.
 */
package com.bytedance.frameworks.cache;

import android.webkit.CookieManager;

import com.bytedance.common.utility.EmptyChecker;
import com.bytedance.frameworks.base.network.cache.request.RequestContext;
import com.bytedance.frameworks.base.network.quality.ConnectionQuality;
import com.bytedance.frameworks.base.network.quality.ConnectionQualityManager;

import java.net.InetAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class CacheConfig {

    /**
     * loadCookies supplies cookie headers for an outgoing request to a URI, and saveCookies
     * receives the response headers for that URI.
     */
    public interface CookieHandler {

        Map<String, List<String>> loadCookies(URI uri, Map<String, List<String>> requestHeaders);

        void saveCookies(URI uri, Map<String, List<String>> reponseHeaders);
    }

    public interface CookieProvider {

        List<String> getCookies(CookieManager manager, RequestContext entry, URI uri);

        List<String> getCookiesByHost(String host);
    }

    public interface Switch {

        boolean isOn();
    }

    public interface BlockChecker {

        boolean isBlocked(String url);
    }

    public interface ExcludeChecker {

        boolean isExcluded(String url);
    }

    /**
     * resolveUrl passes the whole URL, not just a host, as the first argument of resolveHost, and
     * its result replaces the URL.
     */
    public interface HostResolver<T extends EntryInfo> {

        String resolveHost(String host, T e);
        
        List<InetAddress> lookupAddresses(String host);
    }

    public interface Provider {

        String getAgent();

        void setCookies(List<String> cookies);

    }

    /**
     * onError and onEvent are reached only while the gate is on. processUrl, formatUrl, onHeaders
     * and onSyncComplete are called whenever a monitor is set.
     */
    public interface EventMonitor<T extends CacheEntry> {

        String processUrl(String url, boolean hasQuestion);
        
        String formatUrl(String url, boolean hasQuestion, Object... args);

        void onEvent(String name, long duration, T entry);

        void onError(String name, Throwable th, long duration, T entry);

        void onSyncComplete();
        
        void onHeaders(Map<String, String> headers, boolean success);
    }

    public interface EventReporter<T extends CacheEntry> {

        void report(long start, long end, String url, String key, T entry);

        void reportWithError(long start, long end, String url, String key, T entry, Throwable th);
    }

    /**
     * When false, both timeout getters skip the quality lookup and return the 15000 ms base.
     */
    private static boolean enabled = true;

    private static Provider provider;

    private static String userAgent;

    private static ExcludeChecker excludeChecker;

    private static BlockChecker blockChecker;

    /**
     * Must be non-null and on for reportError and reportEvent to reach the monitor. The reporter
     * calls ignore it.
     */
    private static Switch gate;

    private static EventMonitor monitor;

    private static EventReporter reporter;

    /**
     * The reference is never reassigned; only its value changes, through setReady and
     * getCookieManager.
     */
    private static volatile AtomicBoolean ready = new AtomicBoolean(false);

    private static final Object lock = new Object();

    /**
     * Starts at count 1. setReady counts it down when the flag changes and installs a fresh one
     * when the flag goes back to false.
     */
    private static CountDownLatch latch = new CountDownLatch(1);

    /**
     * Defaults to -1, so isActive is true until mode is explicitly set to 0. Any nonzero value
     * counts as active.
     */
    private static volatile int mode = -1;

    private static HostResolver hostResolver;

    private static CookieProvider cookieProvider;

    private static CookieHandler cookieHandler;

    public static void setExcludeChecker(ExcludeChecker excludeChecker) {
        CacheConfig.excludeChecker = excludeChecker;
    }

    public static ExcludeChecker getExcludeChecker() {
        return excludeChecker;
    }

    public static void setBlockChecker(BlockChecker blockChecker) {
        CacheConfig.blockChecker = blockChecker;
    }

    public static BlockChecker getBlockChecker() {
        return blockChecker;
    }

    public static void setEnabled(boolean enabled) {
        CacheConfig.enabled = enabled;
    }

    // Slower connections get longer timeouts.
    public static int getConnectTimeout() {
        // For example, POOR quality gives 45000 ms and MODERATE gives 30000 ms. Every other value,
        // including null, gives 15000, as does any exception from the quality manager.
        int connectTimeout = 15000;
        if (!enabled) {
            return connectTimeout;
        }
        try {
            ConnectionQuality qualityLevel = ConnectionQualityManager.getInstance().getCurrentQuality();
            if (ConnectionQuality.POOR == qualityLevel) {
                return 3 * connectTimeout;
            }
            if (ConnectionQuality.MODERATE == qualityLevel) {
                return 2 * connectTimeout;
            }
            if (ConnectionQuality.GOOD == qualityLevel || ConnectionQuality.EXCELLENT == qualityLevel
                    || ConnectionQuality.UNKNOWN == qualityLevel) {
                return connectTimeout;
            }
            return connectTimeout;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return connectTimeout;
    }

    /**
     * Uses the same quality multipliers as getConnectTimeout on a 15000 ms base: 45000 for POOR,
     * 30000 for MODERATE, 15000 otherwise or on failure.
     */
    public static int getReadTimeout() {
        int readTimeout = 15000;
        if (!enabled) {
            return readTimeout;
        }
        try {
            ConnectionQuality qualityLevel = ConnectionQualityManager.getInstance().getCurrentQuality();
            if (ConnectionQuality.POOR == qualityLevel) {
                return 3 * readTimeout;
            }
            if (ConnectionQuality.MODERATE == qualityLevel) {
                return 2 * readTimeout;
            }
            if (ConnectionQuality.GOOD == qualityLevel || ConnectionQuality.EXCELLENT == qualityLevel
                    || ConnectionQuality.UNKNOWN == qualityLevel) {
                return readTimeout;
            }
            return readTimeout;
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return readTimeout;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static void setProvider(Provider provider) {
        CacheConfig.provider = provider;
    }

    public static Provider getProvider() {
        return provider;
    }

    public static void setGate(Switch gate) {
        CacheConfig.gate = gate;
    }

    public static void setMonitor(EventMonitor monitor) {
        CacheConfig.monitor = monitor;
    }

    public static void setReporter(EventReporter reporter) {
        CacheConfig.reporter = reporter;
    }

    /**
     * Dropped when the url is empty or th is null, and also when there is no monitor or the gate
     * is missing or off.
     */
    public static void reportError(String url, Throwable th, long duration, CacheEntry entry) {
        if (EmptyChecker.isEmpty(url) || th == null) {
            return;
        }
        EventMonitor monitor = CacheConfig.monitor;
        Switch gate = CacheConfig.gate;
        if (monitor != null && gate != null && gate.isOn()) {
            monitor.onError(url, th, duration, entry);
        }
    }

    /**
     * Unlike reportError, this goes to the reporter and is not gated by the switch. Only an empty
     * url or a null throwable stops it.
     */
    public static void reportErrorEvent(long start, long end, String url, String key,
            CacheEntry entry,
            Throwable throwable) {
        if (EmptyChecker.isEmpty(url) || throwable == null) {
            return;
        }
        EventReporter reporter = CacheConfig.reporter;
        if (reporter != null) {
            reporter.reportWithError(start, end, url, key, entry, throwable);
        }
    }

    public static void reportEvent(String event, long duration, CacheEntry entry) {
        EventMonitor monitor = CacheConfig.monitor;
        Switch gate = CacheConfig.gate;
        // Events with a zero or negative duration are discarded along with empty names.
        if (EmptyChecker.isEmpty(event) || duration <= 0 || monitor == null || gate == null || !gate
                .isOn()) {
            return;
        }
        monitor.onEvent(event, duration, entry);
    }
    
    public static void reportTiming(long start, long end, String url, String key, CacheEntry entry) {
        EventReporter reporter = CacheConfig.reporter;
        // Only start is checked for being positive; end is passed through as given.
        if (EmptyChecker.isEmpty(url) || start <= 0 || reporter == null) {
            return;
        }
        reporter.report(start, end, url, key, entry);
    }

    /**
     * A repeated value returns early, so the latch is touched only on a real change. The flag is
     * set before the latch is released, so a woken getCookieManager sees the new value. Going to
     * false releases the old latch and then installs a new count-1 latch, so the next caller waits
     * again.
     */
    public static void setReady(boolean ready) {
        if (CacheConfig.ready.get() == ready) {
            return;
        }
        CacheConfig.ready.getAndSet(ready);
        releaseLatch();
        if (!ready) {
            latch = new CountDownLatch(1);
        }
    }

    /**
     * Guards against counting down an already released latch.
     */
    private static void releaseLatch() {
        if (latch != null && latch.getCount() > 0) {
            latch.countDown();
        }
    }

    /**
     * Callers serialize on lock while not ready, so at most one waits on the latch at a time, and
     * later callers see ready set and pass straight through. Interruption of the wait is
     * swallowed. onSyncComplete fires on every call, including after a timeout.
     */
    public static CookieManager getCookieManager() {
        synchronized (lock) {
            if (!ready.get()) {
                // Wait up to ten seconds for setReady(true), then treat the store as ready.
                try {
                    if (latch != null) {
                        latch.await(10000L, TimeUnit.MILLISECONDS);
                        // A count still at 1 means the ten-second wait timed out; counting it down
                        // keeps the latch consistent with ready being forced to true below.
                        if (latch.getCount() == 1) {
                            latch.countDown();
                        }
                    }
                } catch (Exception ex) {
                }
                ready.getAndSet(true);
            }
        }
        EventMonitor monitor = CacheConfig.monitor;
        if (monitor != null) {
            monitor.onSyncComplete();
        }
        // Stays null if the WebView CookieManager cannot be obtained, and that null is returned to
        // the caller.
        CookieManager manager = null;
        try {
            manager = CookieManager.getInstance();
        } catch (Throwable th) {
        }
        try {
            // Turns cookie acceptance back on if something disabled it, so the returned manager
            // always accepts cookies when one exists.
            if (manager != null && !manager.acceptCookie()) {
                manager.setAcceptCookie(true);
            }
        } catch (Throwable th) {
        }
        return manager;
    }

    public static void setMode(int mode) {
        CacheConfig.mode = mode;
    }

    public static boolean isActive() {
        return CacheConfig.mode != 0;
    }

    public static void setHostResolver(HostResolver hostResolver) {
        CacheConfig.hostResolver = hostResolver;
    }

    public static HostResolver getHostResolver() {
        return hostResolver;
    }

    public static CookieProvider getCookieProvider() {
        return cookieProvider;
    }

    public static CookieHandler getCookieHandler() {
        return cookieHandler;
    }


    public static String resolveUrl(String url) {
        return resolveUrl(url, null);
    }

    /**
     * A null or empty url is returned as is. The one-argument overload passes a null entryInfo, so
     * resolvers must accept null.
     */
    public static String resolveUrl(String url, EntryInfo entryInfo) {
        if (EmptyChecker.isEmpty(url)) {
            return url;
        }
        HostResolver hostResolver = CacheConfig.hostResolver;
        if (hostResolver != null) {
            return hostResolver.resolveHost(url, entryInfo);
        }
        return url;
    }


    /**
     * Returns url unchanged when no monitor is set. formatUrl below follows the same rule and
     * ignores args in that case.
     */
    public static String processUrl(String url, boolean hasQuestion) {
        EventMonitor monitor = CacheConfig.monitor;
        if (monitor != null) {
            return monitor.processUrl(url, hasQuestion);
        }
        return url;
    }

    public static String formatUrl(String url, boolean hasQuestion, Object... args) {
        EventMonitor monitor = CacheConfig.monitor;
        if (monitor != null) {
            return monitor.formatUrl(url, hasQuestion, args);
        }
        return url;
    }


    /**
     * With no monitor set the headers are simply ignored.
     */
    public static void processHeaders(Map<String, String> headers, boolean success) {
        EventMonitor monitor = CacheConfig.monitor;
        if (monitor != null) {
            monitor.onHeaders(headers, success);
        }
    }
}
