package com.ss.android.ugc.effectmanager.common;

/**
 * Stand-in for the effect platform SDK's request: a method and a url.
 */
public class EffectRequest {
    private final String method;
    private final String url;

    public EffectRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }
}
