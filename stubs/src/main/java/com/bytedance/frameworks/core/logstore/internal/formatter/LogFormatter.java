package com.bytedance.frameworks.core.logstore.internal.formatter;

import com.bytedance.frameworks.core.logstore.internal.message.transform.MessageTransformer;

/**
 * Stand-in for the vendor log store's formatter of an appender's messages: the appender hands it to
 * its layout as the message transformer.
 */
public interface LogFormatter extends MessageTransformer {
}
