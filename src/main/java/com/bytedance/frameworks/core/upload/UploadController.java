/*
 * Ties a LogQueue for one scene and path to ConfigRegistry and MonitorRegistry, and serves as the
 * UploadGate that MonitorRegistry consults. The two anonymous adapters let LogQueue read settings
 * on demand, while send updates lastRequestFailed, blockedUntil and retryStage from each server
 * reply, which the adapters and isBlocked then report back.
 */
package com.bytedance.frameworks.core.upload;

import android.content.Context;

import com.bytedance.frameworks.core.config.ConfigRegistry;
import com.bytedance.frameworks.log.queue.LogQueue;

import java.util.List;

public class UploadController implements UploadGate {

    Context context;
    String scene;
    LogQueue uploader;
    int retryStage;
    /**
     * Back-off length in milliseconds, not a clock time; volatile so values written in send are
     * visible to readers on other threads.
     */
    volatile long blockedUntil;

    /**
     * True when there was no response or the status was zero or negative.
     */
    boolean lastRequestFailed;

    public UploadController(final Context context, final String scene, final String path) {
        this.context = context;
        this.scene = scene;
        LogQueue.Config config = new LogQueue.Config() {
            @Override
            public String getKey() {
                return scene + path;
            }

            @Override
            public List<String> getUrls() {
                return ConfigRegistry.getUrls(scene, path);
            }

            @Override
            public int getRetryCount() {
                return ConfigRegistry.getRetryCount(scene);
            }

            @Override
            public long getTimeoutMillis() {
                // Already milliseconds, since ConfigRegistry multiplies by 1000: 15000 with the
                // defaults.
                return ConfigRegistry.getTimeoutSeconds(scene);
            }
        };
        LogQueue.State state = new LogQueue.State() {

            @Override
            public boolean isEnabled() {
                return ConfigRegistry.isEnabled(scene);
            }

            @Override
            public long getRetryDelay() {
                return blockedUntil;
            }

            @Override
            public boolean isNetworkFailed() {
                return lastRequestFailed;
            }

            @Override
            public long getIntervalMillis() {
                return ConfigRegistry.getIntervalMillis(scene);
            }
        };
        final String sceneKey = scene;
        this.uploader = new LogQueue(context.getApplicationContext(), config, state) {
            @Override
            protected boolean send(String url, byte[] gzip) {
                // With no sender registered for the scene nothing is sent, the state stays
                // unchanged and false is returned.
                if (MonitorRegistry.getSender(sceneKey) != null) {
                    NetworkResponse response = MonitorRegistry.getSender(sceneKey).send(33554432L, url, gzip, 1, "application/json; charset=utf-8");
                    if (response == null || response.statusCode <= 0) {
                        lastRequestFailed = true;
                    } else {
                        lastRequestFailed = false;
                        if (response.statusCode == 200 && response.body != null) {
                            int isCrash = response.body.optInt("is_crash", 0);
                            // is_crash of 1 imposes the 30-minute block at once and sets
                            // retryStage to 3, so isBlocked turns true and later 5xx replies stay
                            // at 30 minutes.
                            if (isCrash == 1) {
                                blockedUntil = 1800000L;
                                retryStage = 3;
                                return false;
                            } else if ("success".equals(response.body.opt("message"))) {
                                // Only a 200 reply whose message is exactly "success" counts as
                                // delivered and clears the back-off.
                                retryStage = 0;
                                blockedUntil = 0;
                                return true;
                            }
                        }
                        // server errors back off for 5, 15, then 30 minutes
                        if (500 <= response.statusCode && response.statusCode <= 600) {
                            // Other replies, including 200 without success, change the state only
                            // for 500 to 600; three such replies in a row take blockedUntil to
                            // 300000, 900000, then 1800000.
                            if (retryStage == 0) {
                                blockedUntil = 300000L;
                                retryStage += 1;
                            } else if (retryStage == 1) {
                                blockedUntil = 900000L;
                                retryStage += 1;
                            } else if (retryStage == 2) {
                                blockedUntil = 1800000L;
                                retryStage += 1;
                            } else {
                                blockedUntil = 1800000L;
                                retryStage += 1;
                            }
                        }
                    }
                }
                return false;
            }
        };
    }

    @Override
    public boolean isAllowed(String domain) {
        // The argument is the URL passed by MonitorRegistry; it is allowed when the LogQueue
        // accepts it.
        return uploader.enqueue(domain);
    }

    @Override
    public boolean isBlocked() {
        // True only during the 30-minute stage, reached through is_crash or a third or later 5xx
        // reply.
        return blockedUntil == 1800000L;
    }
}
