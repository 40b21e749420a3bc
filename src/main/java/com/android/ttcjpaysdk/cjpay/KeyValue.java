package com.android.ttcjpaysdk.cjpay;

/**
 * One key=value pair of the text that the order's signature covers (see PayInfo.parse).
 */
public class KeyValue {
    private final String key;
    private final String value;

    public KeyValue(String key, String value) {
        // Both parts are stored exactly as given; neither is checked for null here.
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
