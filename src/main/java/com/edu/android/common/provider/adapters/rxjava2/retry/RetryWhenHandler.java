package com.edu.android.common.provider.adapters.rxjava2.retry;

import com.bytedance.common.utility.h;

import io.reactivex.o;
import io.reactivex.r;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class RetryWhenHandler implements io.reactivex.d.f<o<Throwable>,r<?>> {
    private final String tag = "RetryWhenHandler";
    private int retryCount;
    private int maxRetries = 0;

    public RetryWhenHandler(int retries) {
        maxRetries = retries;
    }

    @Override
    public r<?> a(o<Throwable> throwable) throws Exception {
        return throwable.a(new io.reactivex.d.f<Throwable, r<?>>() {
            @Override
            public r<?> a(final Throwable throwable) throws Exception {
                // Only IOExceptions are retried. Because of the short-circuit, other errors never
                // advance retryCount. retryCount is never reset, so one handler instance allows at
                // most maxRetries retries over its whole lifetime.
                if (throwable instanceof IOException && ++retryCount<=maxRetries) {
                    h.b(tag,"api network error, it will retry "+retryCount);
                    // The wait before retry n is 2^(n-1)-1 seconds: retries 1, 2, 3 wait 0, 1 and
                    // 3 seconds.
                    return o.a((long)Math.pow(2, retryCount-1)-1,
                            TimeUnit.SECONDS);
                }
                return o.b(throwable);
            }
        });
    }
}
