/*
 * Payment-result entry activity that inherits all behaviour from the SDK's TTCJWXPayEntryActivity
 * and adds none of its own.
 */
package com.edu.android.aikid.wxapi;

import com.android.ttcjpaysdk.cjpay.TTCJWXPayEntryActivity;

public class WXPayEntryActivity extends TTCJWXPayEntryActivity {
}
