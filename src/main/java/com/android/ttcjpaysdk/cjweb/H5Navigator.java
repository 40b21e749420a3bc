/*
 * Implemented by a host context so bridge goH5 requests reach it.
 */
package com.android.ttcjpaysdk.cjweb;

import com.apkfuns.jsbridge.module.JBMap;

public interface H5Navigator {
    void goH5(JBMap options);
}
