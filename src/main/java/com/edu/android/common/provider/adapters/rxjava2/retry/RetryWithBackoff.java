/*
 * Gives a Flowable's retryWhen the same exponential backoff: IOExceptions are retried up to
 * maxRetries times, and any other error ends the stream. The timer and the error are built as
 * Observables and converted with LATEST backpressure to match the Publisher return type.
 * retryCount is kept on the instance and is never reset.
 */
package com.edu.android.common.provider.adapters.rxjava2.retry;

import com.bytedance.common.utility.h;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class RetryWithBackoff implements Function<Flowable<Throwable>,Publisher<?>> {
    private static final String tag = "b";
    private int retryCount;
    private int maxRetries = 0;

    public RetryWithBackoff(int retries) {
        maxRetries = retries;
    }

    @Override
    public Publisher<?> apply(Flowable<Throwable> throwableObservable) throws Exception {
        return throwableObservable.flatMap(new Function<Throwable, Publisher<?>>() {
            @Override
            public Publisher<?> apply(final Throwable throwable) throws Exception {
                // Because of &&, the counter grows only on IOException.
                if (throwable instanceof IOException && ++retryCount<=maxRetries) {
                    // Retry 1 waits 0 seconds, retry 2 waits 1 second, retry 3 waits 3 seconds and
                    // retry 4 waits 7 seconds.
                    long duration = (long)Math.pow(2, retryCount-1)-1;
                    h.b(tag,"api network error, it will retry "+retryCount + ","+duration);
                    return Observable.timer(duration,
                            TimeUnit.SECONDS).toFlowable(BackpressureStrategy.LATEST);
                }
                return Observable.error(throwable).toFlowable(BackpressureStrategy.LATEST);
            }
        });
    }
}
