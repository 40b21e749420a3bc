package com.ss.android.ugc.effectmanager.common.utils;

import android.net.Uri;

import java.util.Map;

/**
 * Stand-in for the effect platform SDK's url builder: the parameters as the url's query.
 */
public class SdkUrlUtils {
    public static String buildRequestUrl(Map<String, String> params, String baseUrl) {
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build().toString();
    }
}
