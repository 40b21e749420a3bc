package com.ss.ttvideoengine.net;

import com.ss.ttvideoengine.utils.Error;

/** The answer of a DNSParser: the host's address, or an error; or that it was cancelled. */
public interface DNSCompletionListener {
    /**
     * Exactly one of ip and error is non-null.
     */
    void onCompletion(String ip, Error error);

    void onRetry(Error error);

    void onCancelled();
}
