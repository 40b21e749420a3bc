/*
 * Receives an info string for a URL and reports whether it is enabled.
 */
package com.bytedance.frameworks.cache.connection;

public interface HeaderHandler {

    public void addHeader(String url, String info);

    public boolean isEnabled();

}
