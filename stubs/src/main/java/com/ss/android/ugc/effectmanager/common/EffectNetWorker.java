package com.ss.android.ugc.effectmanager.common;

import com.ss.android.ugc.effectmanager.common.interfaces.IJsonConverter;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the effect platform SDK's network worker, on OkHttp: a JSON answer turned into an
 * object, or the body of a download.
 */
public class EffectNetWorker {
    private final OkHttpClient client = new OkHttpClient();

    /** The answer's JSON as an object of the class; an HTTP error throws. */
    public <T> T execute(EffectRequest request, IJsonConverter converter, Class<T> type) throws IOException {
        try (Response response = call(request)) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + request.getUrl());
            }
            return converter.convertJsonToObj(response.body().byteStream(), type);
        }
    }

    /** The body to read (and close), or null for an HTTP error. */
    public InputStream download(EffectRequest request) throws IOException {
        Response response = call(request);
        if (!response.isSuccessful()) {
            response.close();
            return null;
        }
        return response.body().byteStream();
    }

    private Response call(EffectRequest request) throws IOException {
        return client.newCall(new Request.Builder().url(request.getUrl())
                .method(request.getMethod(), null).build()).execute();
    }
}
