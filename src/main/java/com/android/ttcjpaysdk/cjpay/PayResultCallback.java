/*
 * Receives the outcome: 0 success, 2 cancel, 1 anything else, plus the raw status text.
 */
package com.android.ttcjpaysdk.cjpay;

public interface PayResultCallback {

    void onPayResult(int resultCode, String resultText);

}
