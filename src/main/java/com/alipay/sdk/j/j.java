/*
 * Hands WebView downloads to the system by opening the URL with a view intent, so another app can
 * handle it; any failure is silently dropped.
 */
package com.alipay.sdk.j;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

final class j implements DownloadListener {
	final Context a;

	j(Context context) {
		this.a = context;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		try {
			Uri uri = Uri.parse(url);

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK is required because the stored context may not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			a.startActivity(intent);
		} catch ( Throwable t ) {
		
		}
	}
}
