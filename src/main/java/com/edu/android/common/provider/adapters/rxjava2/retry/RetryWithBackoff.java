package com.edu.android.common.provider.adapters.rxjava2.retry;

import com.bytedance.common.utility.h;

import io.reactivex.h_2;
import io.reactivex.o;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class RetryWithBackoff implements io.reactivex.d.f<h_2<Throwable>,org.b.b_2<?>> {
    private static final String tag = "b";
    private int retryCount;
    private int maxRetries = 0;

    public RetryWithBackoff(int retries) {
        maxRetries = retries;
    }

    @Override
    public org.b.b_2<?> a(h_2<Throwable> throwableObservable) throws Exception {
        return throwableObservable.a(new io.reactivex.d.f<Throwable, org.b.b_2<?>>() {
            @Override
            public org.b.b_2<?> a(final Throwable throwable) throws Exception {
                // Only IOExceptions advance retryCount. It is never reset, so the budget is shared
                // by every resubscription that uses this instance.
                if (throwable instanceof IOException && ++retryCount<=maxRetries) {
                    // Retry n waits 2^(n-1)-1 seconds: for n = 1 to 4 that is 0, 1, 3 and 7
                    // seconds. The double cast truncates, but powers of two stay exact.
                    long duration = (long)Math.pow(2, retryCount-1)-1;
                    h.b(tag,"api network error, it will retry "+retryCount + ","+duration);
                    return o.a(duration,
                            TimeUnit.SECONDS).a(io.reactivex.a_2.LATEST);
                }
                return o.b(throwable).a(io.reactivex.a_2.LATEST);
            }
        });
    }
}
