/*
 * Keeps one process-wide ConfigManager that starts a ConfigFetcher.FetchThread at most once per
 * fetchIntervalMs and forwards the results to a single ConfigListener. The handler is built on the
 * main Looper with this as its target. handleMsg maps 10000 to onConfigLoaded and 10001 to onError
 * with the code from arg1. url is read when fetch starts the thread, so setUrl must be called
 * first.
 */
package com.edu.android.config;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.b.c;
import com.bytedance.common.utility.j;
import com.bytedance.common.utility.m;

public class ConfigManager implements c.a_2 {

    private String url;
    private ConfigListener listener;
    private c handler = new c(Looper.getMainLooper(), this);
    /**
     * 30 * 60 * 1000 = 1,800,000 ms. After a fetch starts at time T, the next is allowed from T +
     * 1,800,000. lastFetchTime starts at 0, so the first call passes.
     */
    private static long fetchIntervalMs = 30 * 60 * 1000;
    private static long lastFetchTime;

    private static ConfigManager instance;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setListener(ConfigListener configListener) {
        listener = configListener;
    }

    public void fetch(Context context) {
        if (context == null || m.a(com.ss.android.common.c.b_2.l()) ||
                m.a(com.ss.android.common.c.b_2.h())) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastFetchTime < fetchIntervalMs) {
            return;
        }
        if (!j.c(context)) {
            return;
        }
        // Set only after every check passes, so a skipped call does not delay the next one. A
        // started fetch blocks others for the full interval even if it fails.
        lastFetchTime = now;
        new ConfigFetcher.FetchThread(context, url, handler).start();
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 10000:
                dispatchConfig(msg);
                break;
            case 10001:
                dispatchError(msg);
                break;
            default:
                break;
        }
    }

    private void dispatchConfig(Message msg) {
        // The instanceof check also rejects a null obj.
        if (listener != null && msg != null && msg.obj instanceof ConfigFetcher.ConfigData) {
            listener.onConfigLoaded((ConfigFetcher.ConfigData)msg.obj);
        }
    }

    private void dispatchError(Message msg) {
        if (listener != null) {
            listener.onError(msg.arg1);
        }
    }

    public interface ConfigListener {
        void onConfigLoaded(ConfigFetcher.ConfigData data);
        void onError(int errCode);
    }
}
