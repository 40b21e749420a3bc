/*
 * Mutable key and value pair with public fields and no checks.
 */
package com.bytedance.frameworks.core.model;

public class NameValuePair {
    public String key;
    public String value;
}
