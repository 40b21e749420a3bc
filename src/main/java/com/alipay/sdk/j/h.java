/*
 * Chooses the gateway URL: a fixed development address when b_2.a() returns true, otherwise the
 * field a of com.alipay.sdk.b.a_2 on every remaining path.
 */
package com.alipay.sdk.j;

import android.content.Context;
import android.text.TextUtils;

public final class h {
	public static String a(Context context) {
		if ( com.alipay.sdk.app.b_2.a() ) {
			return "https://mobilegw.alipaydev.com/mgw.htm";
		}
		
		if ( null == context ) {
			return com.alipay.sdk.b.a_2.a;
		}
		
		String url = com.alipay.sdk.b.a_2.a;
		
		if ( TextUtils.isEmpty(url) ) {
			return com.alipay.sdk.b.a_2.a;
		}
		
		return url;
	}
}
