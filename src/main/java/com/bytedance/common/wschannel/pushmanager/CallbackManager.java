/*
 * A Java handle to a native callback manager that holds Callee observers. The public constructor
 * allocates the native object and owns it. delete frees the object at most once and zeroes the
 * handle, and finalize calls delete when the wrapper is collected. The observer and callback
 * methods pass this manager's native address and the argument's, and they send connection states
 * as their int values.
 */
package com.bytedance.common.wschannel.pushmanager;

public class CallbackManager {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected CallbackManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(CallbackManager obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // The pointer is zeroed even when it is not owned, so a second delete or a later finalize does
    // nothing.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CallbackJNI.delete_CallbackManager(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CallbackManager() {
    this(CallbackJNI.new_CallbackManager(), true);
  }

  public void addObserver(Callee callee) {
    CallbackJNI.CallbackManager_addObserver(swigCPtr, this, Callee.getCPtr(callee), callee);
  }

  public void removeObserver(Callee callee) {
    CallbackJNI.CallbackManager_removeObserver(swigCPtr, this, Callee.getCPtr(callee), callee);
  }

  public void callbackOnMessageReceived(CallbackObject object) {
    CallbackJNI.CallbackManager_callbackOnMessageReceived(swigCPtr, this, CallbackObject.getCPtr(object), object);
  }

  public void callbackOnConnectionError(Callee.ConnectionState state, String url, String error) {
    CallbackJNI.CallbackManager_callbackOnConnectionError(swigCPtr, this, state.swigValue(), url, error);
  }

  public void callbackOnConnectionStateChanged(Callee.ConnectionState state, String url) {
    CallbackJNI.CallbackManager_callbackOnConnectionStateChanged(swigCPtr, this, state.swigValue(), url);
  }

}
