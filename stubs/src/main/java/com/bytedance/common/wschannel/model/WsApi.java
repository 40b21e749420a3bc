package com.bytedance.common.wschannel.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the channel SDK's api id: the (service, method) pair of the frames that a component
 * accepts.
 */
public class WsApi {
    private final int service;
    private final int method;

    public WsApi(int service, int method) {
        this.service = service;
        this.method = method;
    }

    public int getService() {
        return service;
    }

    public int getMethod() {
        return method;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("service", service).put("method", method);
    }
}
