package com.edu.android.common.provider;

/**
 * Answer of a provider's request: onSuccess with the data, or a failure. Providers report a
 * failure through onError or onFailure, and consumers handle it by overriding either one; each
 * hands the failure on to the other, so it reaches whichever the consumer overrides.
 */
public abstract class ProviderCallback<T> {
    /**
     * Set while one handler forwards to the other, so the second forward sees it and stops instead
     * of bouncing between the two forever.
     */
    private boolean forwarding;

    public abstract void onSuccess(T data);

    public void onError(Throwable error) {
        forward(error, true);
    }

    public void onFailure(Throwable error) {
        forward(error, false);
    }

    private void forward(Throwable error, boolean fromOnError) {
        if (forwarding) {
            // neither is overridden: nobody handles the failure
            return;
        }
        forwarding = true;
        try {
            if (fromOnError) {
                onFailure(error);
            } else {
                onError(error);
            }
        } finally {
            // Cleared even when a handler throws, so later failures are forwarded again.
            forwarding = false;
        }
    }
}
