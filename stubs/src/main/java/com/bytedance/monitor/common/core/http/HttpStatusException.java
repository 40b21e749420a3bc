package com.bytedance.monitor.common.core.http;

import java.io.IOException;

/**
 * Stand-in for the vendor SDK's HTTP error: a server answered with a status other than 2xx.
 */
public class HttpStatusException extends IOException {
    private final int statusCode;

    public HttpStatusException(int statusCode, String message) {
        super(statusCode + " " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
