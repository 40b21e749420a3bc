/*
 * Lets one thread block until another signals it, using a lock and one condition: b() waits, and
 * a() wakes a single waiter.
 */
package com.alibaba.sdk.android.push.b;

import android.util.Log;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class b_2 {
	Lock a = new ReentrantLock();
	Condition b = a.newCondition();

	public final void a(){
		a.lock();
		try{
			b.signal();
		}finally{
			a.unlock();
		}
	}
	// waits at most 150 seconds for a signal
	public final void b(){
		// Returns on a signal, on timeout, or on interrupt, which is only logged; a signal sent
		// while no thread is waiting is not kept.
		a.lock();
		try{
			b.await(150, TimeUnit.SECONDS);
		}catch(InterruptedException e){
			Log.e("MPS:SyncTool", "await error:", e);
		}finally{
			a.unlock();
		}
	}
}
