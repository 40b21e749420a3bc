package com.bytedance.common.wschannel.pushmanager;

/**
 * Java handle to a native wrapper that holds a CallbackObject pointer.
 */
public class CallbackObjectPointerWrapper {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CallbackObjectPointerWrapper(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CallbackObjectPointerWrapper obj) {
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
        CallbackJNI.delete_CallbackObjectPointerWrapper(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CallbackObjectPointerWrapper(CallbackObject p) {
    this(CallbackJNI.new_CallbackObjectPointerWrapper(CallbackObject.getCPtr(p), p), true);
  }

  /**
   * Returns null when the native pointer is 0. Otherwise it returns a new wrapper on every call,
   * marked as not owning, so its delete or finalize leaves that native object alone.
   */
  public CallbackObject getPtr() {
    long cPtr = CallbackJNI.CallbackObjectPointerWrapper_getPtr(swigCPtr, this);
    return (cPtr == 0) ? null : new CallbackObject(cPtr, false);
  }

}
