package com.b.c.ws;

/**
 * Native holder of a CallbackObject pointer. This is the type Callee.onCallback receives.
 */
public class CallbackObjectPointerWrapper {
	protected transient boolean swigCMemOwn;
	private transient long swigCPtr;

	protected CallbackObjectPointerWrapper(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	protected static long getCPtr(CallbackObjectPointerWrapper obj) {
		return obj == null ? 0L : obj.swigCPtr;
	}

	@Override
	protected void finalize() {
		this.delete();
	}

	public synchronized void delete() {
		if (this.swigCPtr != 0L) {
			if (this.swigCMemOwn) {
				this.swigCMemOwn = false;
				CJNI.delete_CallbackObjectPointerWrapper(this.swigCPtr);
			}

			this.swigCPtr = 0L;
		}

	}

	public CallbackObjectPointerWrapper(CallbackObject obj) {
		this(CJNI.new_CallbackObjectPointerWrapper(CallbackObject.getCPtr(obj), obj), true);
	}

	/**
	 * Returns null when the held pointer is 0. Otherwise it returns a new CallbackObject marked as
	 * not owning, whose delete or finalize leaves that native object alone.
	 */
	public CallbackObject getPtr() {
		long cPtr = CJNI.CallbackObjectPointerWrapper_getPtr(this.swigCPtr, this);
		return cPtr == 0L ? null : new CallbackObject(cPtr, false);
	}
}
