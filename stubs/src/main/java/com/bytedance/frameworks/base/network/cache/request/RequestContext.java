package com.bytedance.frameworks.base.network.cache.request;

/**
 * Stand-in for the vendor network SDK's request context, handed to a cookie provider; the code
 * here reads nothing from it.
 */
public class RequestContext {
}
