/*
 * Opens and configures HttpURLConnection objects: implementations give a name, open a connection
 * for a URL with a push flag, name and Executor, apply a header map, and judge whether a
 * connection is valid.
 */
package com.bytedance.frameworks.cache.connection;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.Executor;

public interface ConnectionFactory {

    String getName();

    void applyHeaders(HttpURLConnection connection, Map<String, Object> headers);

    HttpURLConnection openConnection(Context context, String url, boolean push, String name,
            Executor executor) throws IOException;

    boolean isValid(HttpURLConnection connection);
}
