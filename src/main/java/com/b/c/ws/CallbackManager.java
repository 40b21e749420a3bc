/*
 * Holds a native callback manager: observers are passed in as native Callee pointers, and the
 * callbackOn methods forward a message object or a connection state and URL into native code.
 * Handles made by the public constructor own their native object.
 */
package com.b.c.ws;

public class CallbackManager {
	protected transient boolean swigCMemOwn;
	private transient long swigCPtr;

	protected CallbackManager(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	protected static long getCPtr(CallbackManager obj) {
		return obj == null ? 0L : obj.swigCPtr;
	}

	@Override
	protected void finalize() {
		this.delete();
	}

	/**
	 * Frees the native object only when this handle owns it, clearing the flag first so a second
	 * call or a later finalize cannot free it twice; the pointer is then 0.
	 */
	public synchronized void delete() {
		if (this.swigCPtr != 0L) {
			if (this.swigCMemOwn) {
				this.swigCMemOwn = false;
				CJNI.delete_CallbackManager(this.swigCPtr);
			}

			this.swigCPtr = 0L;
		}

	}

	public CallbackManager() {
		this(CJNI.new_CallbackManager(), true);
	}

	/**
	 * A null observer is passed as pointer 0.
	 */
	public void addObserver(Callee observer) {
		CJNI.CallbackManager_addObserver(this.swigCPtr, this, Callee.getCPtr(observer), observer);
	}

	public void removeObserver(Callee observer) {
		CJNI.CallbackManager_removeObserver(this.swigCPtr, this, Callee.getCPtr(observer), observer);
	}

	public void callbackOnMessageReceived(CallbackObject obj) {
		CJNI.CallbackManager_callbackOnMessageReceived(this.swigCPtr, this, CallbackObject.getCPtr(obj), obj);
	}

	public void callbackOnConnectionError(Callee.ConnectionState state, String url, String error) {
		CJNI.CallbackManager_callbackOnConnectionError(this.swigCPtr, this, state.swigValue(), url, error);
	}

	public void callbackOnConnectionStateChanged(Callee.ConnectionState state, String url) {
		CJNI.CallbackManager_callbackOnConnectionStateChanged(this.swigCPtr, this, state.swigValue(), url);
	}
}
