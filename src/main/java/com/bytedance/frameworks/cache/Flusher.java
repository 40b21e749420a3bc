/*
 * Single-method callback; each implementation decides what flush writes out.
 */
package com.bytedance.frameworks.cache;

public interface Flusher {

    public void flush();

}
