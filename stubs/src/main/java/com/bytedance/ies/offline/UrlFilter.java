package com.bytedance.ies.offline;

/**
 * Part of the stand-in for the vendor's offline-package SDK: the app's choice of which urls a
 * package may answer.
 */
public interface UrlFilter {
    boolean accept(String url);
}
