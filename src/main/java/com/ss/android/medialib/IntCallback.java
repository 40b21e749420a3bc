/*
 * Single-method callback that receives one int value.
 */
package com.ss.android.medialib;

public interface IntCallback {
    void accept(int value);
}
