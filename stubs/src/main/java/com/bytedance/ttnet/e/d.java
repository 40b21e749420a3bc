/*
 * Only ICommonApi is served here, and any other type throws. Each call joins the base url and path
 * with exactly one slash between them, and drops headers that are null or have a null name or
 * value. addCommonParams is ignored. a() runs the request on the calling thread and reads the
 * whole body; a positive maxLength that the body exceeds fails with IOException. a(callback) runs
 * a() on a new thread and answers the callback on that thread.
 */
package com.bytedance.ttnet.e;

import com.bytedance.article.common.network.ICommonApi;
import com.bytedance.retrofit2.a.b_2;
import com.bytedance.retrofit2.e;
import com.bytedance.retrofit2.u;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the vendor's service factory: a(baseUrl, ICommonApi.class) gives the generic HTTP
 * API for that base url, carried out by OkHttp.
 */
public class d {
    private static final OkHttpClient client = new OkHttpClient();

    @SuppressWarnings("unchecked")
    public static <T> T a(final String baseUrl, Class<T> type) {
        if (type != ICommonApi.class) {
            throw new IllegalArgumentException("no service " + type);
        }
        return (T) new ICommonApi() {
            @Override
            public com.bytedance.retrofit2.b_2<String> get(int maxLength, String path, List<b_2> headers, boolean addCommonParams) {
                return call(new Request.Builder().url(join(baseUrl, path)).headers(headers(headers)).build(), maxLength);
            }

            @Override
            public com.bytedance.retrofit2.b_2<String> postForm(int maxLength, String path, Map<String, String> fields, List<b_2> headers, boolean addCommonParams) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    form.add(field.getKey(), field.getValue());
                }
                return call(new Request.Builder().url(join(baseUrl, path)).headers(headers(headers)).post(form.build()).build(), maxLength);
            }
        };
    }

    private static String join(String baseUrl, String path) {
        if (path == null || path.isEmpty()) {
            return baseUrl;
        }
        if (baseUrl.endsWith("/") && path.startsWith("/")) {
            return baseUrl + path.substring(1);
        }
        return baseUrl.endsWith("/") || path.startsWith("/") ? baseUrl + path : baseUrl + "/" + path;
    }

    private static Headers headers(List<b_2> list) {
        Headers.Builder builder = new Headers.Builder();
        if (list != null) {
            for (b_2 header : list) {
                if (header != null && header.a() != null && header.b() != null) {
                    builder.add(header.a(), header.b());
                }
            }
        }
        return builder.build();
    }

    private static com.bytedance.retrofit2.b_2<String> call(final Request request, final int maxLength) {
        return new com.bytedance.retrofit2.b_2<String>() {
            @Override
            public u<String> a() throws IOException {
                Call call = client.newCall(request);
                try (Response response = call.execute()) {
                    byte[] bytes = response.body() == null ? new byte[0] : response.body().bytes();
                    if (maxLength > 0 && bytes.length > maxLength) {
                        throw new IOException("body over " + maxLength + " bytes: " + request.url());
                    }
                    final byte[] content = bytes;
                    List<b_2> headers = new ArrayList<>();
                    for (String name : response.headers().names()) {
                        headers.add(new b_2(name, response.header(name)));
                    }
                    com.bytedance.retrofit2.a.d raw = new com.bytedance.retrofit2.a.d(request.url().toString(),
                            new com.bytedance.retrofit2.c.TypedInput() {
                                @Override
                                public java.io.InputStream c_() {
                                    return new ByteArrayInputStream(content);
                                }
                            });
                    return new u<>(raw, response.code(), headers, new String(content, "UTF-8"));
                }
            }

            @Override
            public void a(final e<String> callback) {
                final com.bytedance.retrofit2.b_2<String> self = this;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        u<String> response;
                        try {
                            response = self.a();
                        } catch (Throwable t) {
                            callback.a(self, t);
                            return;
                        }
                        callback.a(self, response);
                    }
                }, "ttnet-call").start();
            }
        };
    }
}
