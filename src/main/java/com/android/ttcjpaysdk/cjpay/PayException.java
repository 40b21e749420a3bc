/*
 * Checked exception whose error code is a string resource id, such as the params-error or
 * pay-failed message.
 */
package com.android.ttcjpaysdk.cjpay;

public class PayException extends Exception {
    private static final long serialVersionUID = 2553530176596096710L;
    private int errorCode;

    public PayException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
