/*
 * Requests pass through one OkHttp interceptor, which adds the session cookie and keeps a copy of
 * the answer's first bytes on the request, then through Retrofit's converters and call adapters.
 * For a Single<T> service, the guarded adapter asks the RxJava2 adapter for Single<Response<T>>
 * and maps each Response through guard. Guard hands LoginGuard the answer rebuilt in the vendor
 * network types it expects. Converter and adapter factories are tried in the order they are added,
 * so that order carries meaning.
 */
package com.edu.android.common.provider;

import com.bytedance.retrofit2.a.b_2;
import com.bytedance.retrofit2.a.c;
import com.bytedance.retrofit2.a.d;
import com.bytedance.retrofit2.c.TypedInput;
import com.bytedance.retrofit2.c.e;
import com.bytedance.retrofit2.c.g;
import com.bytedance.retrofit2.u;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.config.ApiHost;
import com.edu.android.common.network.LoginGuard;
import com.edu.android.common.prefs.PreferenceStore;
import com.edu.android.common.provider.adapters.rxjava2.retry.Retry;
import com.edu.android.common.provider.adapters.rxjava2.retry.RetryWithBackoff;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The one Retrofit factory of the app's API services (Gson, RxJava2 Single), on the base url of
 * ApiHost. Each request carries the stored session as the cookie "sessionid". Each answer goes
 * through LoginGuard: an error message is shown, an API error reported, and an expired session
 * (err_no 1) ends the session, in which case the service fails instead of answering. A service
 * method with @Retry(n) is retried up to n times after a transport error (RetryWithBackoff).
 */
public class ServiceFactory {
    /**
     * Volatile so that another thread sees the factory fully built under the double-checked
     * locking in getInstance.
     */
    private static volatile ServiceFactory instance;

    private final Retrofit retrofit;

    /** The first bytes of an answer, kept for LoginGuard's error report (it reads under 2000). */
    private static class BodyPeek {
        /**
         * Stays null until the response arrives, and also for a request that fails before one
         * does.
         */
        byte[] bytes;
    }

    public static ServiceFactory getInstance() {
        if (instance == null) {
            synchronized (ServiceFactory.class) {
                if (instance == null) {
                    instance = new ServiceFactory();
                }
            }
        }
        return instance;
    }

    private ServiceFactory() {
        OkHttpClient client = new OkHttpClient.Builder()
                // a request is retried only as its service's @Retry says
                .retryOnConnectionFailure(false)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // A fresh holder per request, attached as a tag so guard can find this
                        // request's bytes through the response's request.
                        BodyPeek peek = new BodyPeek();
                        Request.Builder request = chain.request().newBuilder().tag(BodyPeek.class, peek);
                        // An empty stored session sends no Cookie header.
                        String session = PreferenceStore.getUserPrefs(AppContext.getInstance()).getString("session_key", "");
                        if (!session.isEmpty()) {
                            request.header("Cookie", "sessionid=" + session);
                        }
                        Response response = chain.proceed(request.build());
                        // peekBody copies up to 2000 bytes without consuming the body, so Gson
                        // still reads the whole answer; of a 5000-byte answer, the first 2000 are
                        // kept.
                        peek.bytes = response.peekBody(2000).bytes();
                        return response;
                    }
                })
                .build();
        // FilePartConverterFactory and Scalars come before Gson, which accepts any type and would
        // otherwise claim their types. GuardedCallAdapterFactory comes before RxJava2 so it sees
        // Single returns first, and it reaches RxJava2 through nextCallAdapter.
        retrofit = new Retrofit.Builder()
                .baseUrl(ApiHost.getBaseUrl())
                .client(client)
                .addConverterFactory(new FilePartConverterFactory())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new GuardedCallAdapterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /** A multipart file part (the vendor stack's TypedFile) is sent as the file's bytes. */
    private static class FilePartConverterFactory extends Converter.Factory {
        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            // Null tells Retrofit to try the next factory for every other type.
            if (type != e.class) {
                return null;
            }
            return new Converter<e, RequestBody>() {
                @Override
                public RequestBody convert(e part) {
                    return RequestBody.create(MediaType.parse(part.mimeType()), part.file());
                }
            };
        }
    }

    /** Single<T> services: the answer through LoginGuard, and @Retry. */
    private static class GuardedCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // A raw Single, or any other return type, is left to the RxJava2 adapter.
            if (getRawType(returnType) != Single.class || !(returnType instanceof ParameterizedType)) {
                return null;
            }
            // For Single<User>, bodyType is User and the delegate is asked for
            // Single<Response<User>>, so guard sees the status, headers and body even when the
            // status is an error.
            Type bodyType = getParameterUpperBound(0, (ParameterizedType) returnType);
            Type singleOfResponse = parameterized(Single.class, parameterized(retrofit2.Response.class, bodyType));
            @SuppressWarnings("unchecked")
            final CallAdapter<Object, Single<retrofit2.Response<Object>>> delegate =
                    (CallAdapter<Object, Single<retrofit2.Response<Object>>>) retrofit.nextCallAdapter(this, singleOfResponse, annotations);
            // Without @Retry, retries stays 0 and the Single is returned without retryWhen.
            int retries = 0;
            for (Annotation annotation : annotations) {
                if (annotation instanceof Retry) {
                    retries = ((Retry) annotation).value();
                }
            }
            final int maxRetries = retries;
            return new CallAdapter<Object, Single<Object>>() {
                @Override
                public Type responseType() {
                    // The body type, so the converters produce T rather than Response<T>.
                    return delegate.responseType();
                }

                @Override
                public Single<Object> adapt(retrofit2.Call<Object> call) {
                    Single<Object> single = delegate.adapt(call).map(new Function<retrofit2.Response<Object>, Object>() {
                        @Override
                        public Object apply(retrofit2.Response<Object> response) throws Exception {
                            return guard(response);
                        }
                    });
                    // retryWhen sits after the map, so errors thrown by guard reach
                    // RetryWithBackoff as well as transport errors. It decides, given maxRetries,
                    // when to subscribe again, and each new subscription runs the call again.
                    return maxRetries > 0 ? single.retryWhen(new RetryWithBackoff(maxRetries)) : single;
                }
            };
        }
    }

    /**
     * Java has no literal for a nested generic type, so Single<Response<T>> is built by hand with
     * one argument and no owner.
     */
    private static ParameterizedType parameterized(final Class<?> raw, final Type argument) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{argument};
            }

            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    /**
     * LoginGuard handles and reports every answer before any check, so an HTTP error is passed to
     * it too. The session check comes before the status check, so an expired session fails with
     * "session expired" rather than HttpException.
     */
    private static Object guard(retrofit2.Response<Object> response) throws Exception {
        u<Object> answer = wrap(response);
        c request = wrap(response.raw().request());
        LoginGuard.handleResponse(answer);
        LoginGuard.reportApiError(request, answer);
        if (!LoginGuard.checkSession(answer)) {
            throw new Exception("session expired");
        }
        // A 204 or any other empty body also fails here, since a Single cannot emit null.
        if (!response.isSuccessful() || response.body() == null) {
            throw new HttpException(response);
        }
        return response.body();
    }

    private static u<Object> wrap(retrofit2.Response<Object> response) {
        BodyPeek peek = response.raw().request().tag(BodyPeek.class);
        // Without a peek, LoginGuard gets an empty body rather than null.
        final byte[] bytes = peek == null || peek.bytes == null ? new byte[0] : peek.bytes;
        d raw = new d(response.raw().request().url().toString(), new TypedInput() {
            @Override
            public InputStream c_() {
                // A new stream per call, so the body can be read more than once.
                return new ByteArrayInputStream(bytes);
            }
        });
        List<b_2> headers = new ArrayList<>();
        // Copied by index, so repeated names such as two Set-Cookie headers both stay.
        for (int i = 0; i < response.headers().size(); i++) {
            headers.add(new b_2(response.headers().name(i), response.headers().value(i)));
        }
        return new u<>(raw, response.code(), headers, response.body());
    }

    private static c wrap(Request request) {
        final RequestBody body = request.body();
        if (body == null) {
            // A request without a body, such as a GET, is passed with a null body.
            return new c(null);
        }
        return new c(new g() {
            @Override
            public long b() {
                try {
                    return body.contentLength();
                } catch (IOException e) {
                    // -1, which OkHttp also uses for an unknown length, here stands for a failed
                    // read as well.
                    return -1;
                }
            }

            @Override
            public void a(OutputStream out) throws IOException {
                // writeTo needs an okio sink, so the body goes through a Buffer before reaching
                // the plain OutputStream.
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                buffer.copyTo(out);
            }
        });
    }
}
