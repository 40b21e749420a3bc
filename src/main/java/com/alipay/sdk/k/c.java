/*
 * Dismisses the owner's c if it is still showing, first removing pending what-1 messages from i;
 * errors are ignored.
 */
package com.alipay.sdk.k;

final class c implements Runnable {
	final a_2 a;
	
	c(a_2 owner) {
		this.a = owner;
	}
	
	@Override
	public final void run() {
		if ( null == this.a.c || !this.a.c.isShowing() )
			return;
		
		try {
            this.a.i.removeMessages(1);
            this.a.c.dismiss();
		} catch ( Exception e ) {
			
		}
	}
}
