/*
 * Result of NetworkSender.send: a status code and an optional parsed JSON body.
 */
package com.bytedance.frameworks.core.upload;

import org.json.JSONObject;

public class NetworkResponse {
    public int statusCode;
    public JSONObject body;
}
