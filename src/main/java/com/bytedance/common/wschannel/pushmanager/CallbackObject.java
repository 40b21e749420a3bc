/*
 * A Java handle to a native callback message that carries a sequence id and a payload. An instance
 * built by the public constructor owns the native object and frees it on delete or finalization.
 * Instances built with cMemoryOwn false, as CallbackObjectPointerWrapper.getPtr makes them, only
 * drop the pointer.
 */
package com.bytedance.common.wschannel.pushmanager;

public class CallbackObject {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected CallbackObject(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CallbackObject obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CallbackJNI.delete_CallbackObject(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CallbackObject(int seqId) {
    this(CallbackJNI.new_CallbackObject(seqId), true);
  }

  public int seqId() {
    return CallbackJNI.CallbackObject_seqId(swigCPtr, this);
  }

  public byte[] payload() {
    return CallbackJNI.CallbackObject_payload(swigCPtr, this);
  }

  public void setPayload(String str) {
    CallbackJNI.CallbackObject_setPayload(swigCPtr, this, str);
  }

}
