/*
 * Deprecated callback that receives a string key paired with an int value.
 */
package com.ss.android.medialib;

@Deprecated
public interface ValueCallback {
    void accept(String key, int value);
}
