package com.bytedance.retrofit2.client;

/**
 * Stand-in for the vendor HTTP stack's releasable resource (a response's connection).
 */
public interface Releasable {
    void release();
}
