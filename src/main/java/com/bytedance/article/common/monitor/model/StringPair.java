/*
 * Mutable key and value pair, used to queue a log type with its JSON.
 */
package com.bytedance.article.common.monitor.model;

public class StringPair {
    public String key;
    public String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
