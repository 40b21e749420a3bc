package com.bytedance.frameworks.base.core.cache.request;

/**
 * Stand-in for the vendor's request tracker of a screen: cancelAll() cancels the requests that were
 * tracked. Nothing in the app tracks a request in it, so there is none to cancel.
 */
public class RequestTracker {
    public void cancelAll() {
    }
}
