/*
 * Holds static maps of NetworkSenders by domain and UploadGates by domain plus path.
 * isReportAllowed finds the gate, refuses when it is missing or blocked, and otherwise lets the
 * gate decide.
 */
package com.bytedance.frameworks.core.upload;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class MonitorRegistry {

    private static ConcurrentHashMap<String, UploadGate> gateMap = new ConcurrentHashMap<>();
    private static ConcurrentHashMap<String, NetworkSender> senderMap = new ConcurrentHashMap<>();

    public static void setDefaultSender(NetworkSender networkSender) {
        registerSender("default", networkSender);
    }

    public static void registerSender(String domain, NetworkSender networkSender) {
        senderMap.put(domain, networkSender);
    }

    public static NetworkSender getSender(String domain) {
        return senderMap.get(domain);
    }

    public static void registerGate(String domain, String path, UploadGate gate) {
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(path) || gate == null) {
            return;
        }
        // The key is plain concatenation with no separator, so domain "ab" with path "c" and
        // domain "a" with path "bc" share one entry.
        gateMap.put(domain + path, gate);
    }

    public static void registerScopedGate(String domain, UploadGate gate) {
        // The domain becomes the path under the "default" domain, giving the key "default"
        // followed by the domain.
        registerGate("default", domain, gate);
    }

    public static boolean isReportAllowed(String domain, String path, String realUrl) {
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(path) || TextUtils.isEmpty(realUrl)) {
            return false;
        }
        UploadGate gate = gateMap.get(domain + path);
        if (gate == null) {
            return false;
        }
        if (gate.isBlocked()) {
            return false;
        }
        return gate.isAllowed(realUrl);
    }

    public static boolean isMonitorAllowed(String realUrl) {
        // Reads the gate stored under "defaultmonitor", as registered by
        // registerScopedGate("monitor", gate).
        return isReportAllowed("default", "monitor", realUrl);
    }

}
