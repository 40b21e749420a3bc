/*
 * Thrown by PayManager for way 1 when the IWXAPI is null or reports that the app is not installed.
 */
package com.android.ttcjpaysdk.cjpay;

public class WxUnavailableException extends Exception {

    private static final long serialVersionUID = 5091118069871535409L;
}
