/*
 * Declares the settings a domain can supply, such as upload URLs, batch sizes, retry and timeout
 * values and an enabled flag; ConfigRegistry looks providers up by domain name.
 */
package com.bytedance.frameworks.core.config;

import java.util.List;

import org.json.JSONObject;

public interface ConfigProvider {

    List<String> getUrls(String key);

    int getBatchSize();

    List<String> getBackupUrls(String key);

    int getMaxBufferSize();

    String getValue(String key);

    JSONObject getConfigJson();

    int getRetryCount();

    int getTimeoutSeconds();

    long getIntervalMillis();

    boolean isEnabled();

    List<String> getBlockList();

    long getTimeoutMillis();
}
