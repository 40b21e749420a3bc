/*
 * Acts as the retryWhen policy for an Observable: each upstream error becomes either a timer whose
 * tick resubscribes the source, or an error that ends it. retryCount is kept on the instance and
 * is never reset, so it counts every retry this object grants.
 */
package com.edu.android.common.provider.adapters.rxjava2.retry;

import com.bytedance.common.utility.h;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public final class RetryWhenHandler implements Function<Observable<Throwable>,ObservableSource<?>> {
    private final String tag = "RetryWhenHandler";
    private int retryCount;
    private int maxRetries = 0;

    public RetryWhenHandler(int retries) {
        maxRetries = retries;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> throwable) throws Exception {
        return throwable.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(final Throwable throwable) throws Exception {
                // Errors that are not IOException skip the increment because of the short-circuit
                // &&; with maxRetries 2, the third IOException is passed on as an error.
                if (throwable instanceof IOException && ++retryCount<=maxRetries) {
                    h.b(tag,"api network error, it will retry "+retryCount);
                    // The delay is 2^(n-1)-1 seconds, so retries 1, 2 and 3 wait 0, 1 and 3
                    // seconds.
                    return Observable.timer((long)Math.pow(2, retryCount-1)-1,
                            TimeUnit.SECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}
