package com.bytedance.retrofit2.client;

/**
 * Stand-in for the vendor HTTP stack's client callback type; no member of it is called here.
 */
public interface ClientCallback {
}
