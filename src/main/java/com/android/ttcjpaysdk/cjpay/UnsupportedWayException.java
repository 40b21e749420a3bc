/*
 * Thrown by PayManager when the parsed way is neither 1 (WeChat) nor 2 (Alipay).
 */
package com.android.ttcjpaysdk.cjpay;

public class UnsupportedWayException extends Exception {
    private static final long serialVersionUID = -3470867146782854871L;
}
