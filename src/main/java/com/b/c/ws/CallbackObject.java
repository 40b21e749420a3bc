/*
 * Holds a native object with a sequence id and a payload that is set from a String and read back
 * as a byte array.
 */
package com.b.c.ws;

public class CallbackObject {
	private transient boolean swigCMemOwn;
	private transient long swigCPtr;

	protected CallbackObject(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	protected static long getCPtr(CallbackObject obj) {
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
				CJNI.delete_CallbackObject(this.swigCPtr);
			}

			this.swigCPtr = 0L;
		}

	}

	/**
	 * Creates an owning handle, so delete or finalize frees the native object; handles from
	 * CallbackObjectPointerWrapper.getPtr do not own theirs.
	 */
	public CallbackObject(int seq) {
		this(CJNI.new_CallbackObject(seq), true);
	}

	public int seqId() {
		return CJNI.CallbackObject_seqId(this.swigCPtr, this);
	}

	public byte[] payload() {
		return CJNI.CallbackObject_payload(this.swigCPtr, this);
	}

	public void setPayload(String payload) {
		CJNI.CallbackObject_setPayload(this.swigCPtr, this, payload);
	}
}
