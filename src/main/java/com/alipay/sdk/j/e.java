/*
 * Receives the bind result for its owner. On connect it stores the converted binder in the owner's
 * b while holding c, then wakes one thread waiting on c; on disconnect it clears b.
 */
package com.alipay.sdk.j;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class e implements ServiceConnection {
	final d a;

	e(d owner) {
		this.a = owner;
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.a.b = null;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		synchronized ( this.a.c ) {
			this.a.b = com.alipay.b.a.a_2.a_3.a(service);
			this.a.c.notify();
		}
	}
}
