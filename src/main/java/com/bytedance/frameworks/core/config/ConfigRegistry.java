/*
 * Keeps a static map from domain name to ConfigProvider, seeded with DefaultConfig under
 * "default", and answers each setting from the domain's provider. Every getter falls back to the
 * current default provider when the domain is null, empty or not registered, so callers get an
 * answer without registering first. Providers are added through registerConfig or setDefaultConfig
 * and can be read from any thread through the concurrent map.
 */
package com.bytedance.frameworks.core.config;

import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ConfigRegistry {
    /**
     * Fallback provider for every lookup; setDefaultConfig replaces it and also updates the
     * "default" map entry, so both normally hold the same object.
     */
    private static ConfigProvider defaultConfig = new DefaultConfig();

    private static ConcurrentHashMap<String, ConfigProvider> configs = new ConcurrentHashMap<>();

    static {
        configs.put("default", defaultConfig);
    }

    /**
     * Registering under "default" as well means a lookup for domain "default" and a lookup for an
     * unknown domain reach the same provider.
     */
    public static void setDefaultConfig(ConfigProvider defaultConfig) {
        // 上报默认为 default path
        ConfigRegistry.defaultConfig = defaultConfig;
        registerConfig("default", defaultConfig);
    }

    /**
     * A null provider is ignored and any existing entry for that name stays; a non-null one
     * replaces an earlier entry with the same name.
     */
    public static void registerConfig(String name, ConfigProvider providerConfig){
        if (providerConfig == null){
            return;
        }
        configs.put(name, providerConfig);
    }


    public static int getMaxBufferSize(String domain){
        // Example: with only the seeded default, getMaxBufferSize("") and
        // getMaxBufferSize("unknown") both return 120 from DefaultConfig.
        if (TextUtils.isEmpty(domain) || configs.get(domain) == null){
            return defaultConfig.getMaxBufferSize();
        }
        return configs.get(domain).getMaxBufferSize();
    }

    public static int getBatchSize(String domain){
        if (TextUtils.isEmpty(domain) || configs.get(domain) == null){
            return defaultConfig.getBatchSize();
        }
        return configs.get(domain).getBatchSize();
    }

    public static List<String> getUrls(String domain, String key){
        if (TextUtils.isEmpty(domain) || configs.get(domain) == null){
            return defaultConfig.getUrls(key);
        }
        return configs.get(domain).getUrls(key);
    }

    public static JSONObject getConfigJson(String domain) {
        if (TextUtils.isEmpty(domain) || configs.get(domain) == null){
            return defaultConfig.getConfigJson();
        }
        return configs.get(domain).getConfigJson();
    }

    public static int getRetryCount(String domain) {
        if (TextUtils.isEmpty(domain) || configs.get(domain) == null){
            return defaultConfig.getRetryCount();
        }
        return configs.get(domain).getRetryCount();
    }

    /**
     * The result is in milliseconds: the provider's seconds are multiplied by 1000, so
     * DefaultConfig's 15 becomes 15000.
     */
    public static int getTimeoutSeconds(String domain) {
        if (TextUtils.isEmpty(domain) || configs.get(domain) == null){
            return defaultConfig.getTimeoutSeconds() * 1000;
        }
        return configs.get(domain).getTimeoutSeconds() * 1000;
    }

    public static long getIntervalMillis(String domain){
        if (TextUtils.isEmpty(domain) || configs.get(domain) == null){
            return defaultConfig.getIntervalMillis();
        }
        return configs.get(domain).getIntervalMillis();
    }

    public static boolean isEnabled(String domain){
        if (TextUtils.isEmpty(domain) || configs.get(domain) == null){
            return defaultConfig.isEnabled();
        }
        return configs.get(domain).isEnabled();
    }

    public static List<String> getBlockList(String domain){
        if (TextUtils.isEmpty(domain) || configs.get(domain) == null){
            return defaultConfig.getBlockList();
        }
        return configs.get(domain).getBlockList();
    }

    public static List<String> getBackupUrls(String domain, String key){
        if (TextUtils.isEmpty(domain) || configs.get(domain) == null){
            return defaultConfig.getBackupUrls(key);
        }
        return configs.get(domain).getBackupUrls(key);
    }

    public static String getValue(String domain, String key){
        if (TextUtils.isEmpty(domain) || configs.get(domain) == null){
            return defaultConfig.getValue(key);
        }
        return configs.get(domain).getValue(key);
    }

    public static long getTimeoutMillis(String domain){
        if (TextUtils.isEmpty(domain) || configs.get(domain) == null){
            return defaultConfig.getTimeoutMillis();
        }
        return configs.get(domain).getTimeoutMillis();
    }

}
