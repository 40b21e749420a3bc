/*
 * Callback whose three error methods hand on to one another in a cycle, with a flag that ends the
 * cycle after one round.
 */
package com.edu.android.common.provider;

/**
 * Answer of a provider's request that may carry the server's answer on failure too: onSuccess
 * with the data, or onFailure(error, answer or null). A provider's onError(error) is an
 * onFailure with no answer, and onFailure hands on to onError(error, answer), so a consumer may
 * override any of them.
 */
public abstract class ResultCallback<T> {
    public abstract void onSuccess(T data);

    public void onError(Throwable error) {
        onFailure(error, null);
    }

    public void onFailure(Throwable error, T data) {
        onError(error, data);
    }

    private boolean mForwardingError;

    /**
     * With none overridden, the calls run onError(e), then onFailure(e, null), then onError(e,
     * null), which sets the flag and calls onError(e) again. That call reaches onFailure and then
     * onError(e, null), which sees the flag and returns. The finally clears the flag even when a
     * handler throws.
     */
    public void onError(Throwable error, T data) {
        if (mForwardingError) {
            return;
        }
        mForwardingError = true;
        try {
            onError(error);
        } finally {
            mForwardingError = false;
        }
    }
}
