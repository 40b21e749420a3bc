package com.bytedance.frameworks.core.logstore.internal.message.transform;

/**
 * Stand-in for the vendor log store's message transformer, applied to a message before it is laid
 * out.
 */
public interface MessageTransformer {
    String transform(String message);
}
