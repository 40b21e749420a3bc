/*
 * The Java side of a native observer whose virtual callbacks Java subclasses can override. The
 * public constructor creates the native object without owning it and connects it as a director.
 * Native calls to onCallback, onConnectionError and onConnectionStateChanged then reach the Java
 * override through CallbackJNI. ConnectionState is a class-based enum whose int values cross the
 * JNI boundary.
 */
package com.bytedance.common.wschannel.pushmanager;

public class Callee {
  private transient long swigCPtr;
  private transient boolean swigCMemOwn;

  protected Callee(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(Callee obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Only an owning handle frees the native object. The default constructor leaves swigCMemOwn
      // false, so unless swigTakeOwnership is called, delete and finalize just zero the pointer.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CallbackJNI.delete_Callee(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Clears ownership before calling delete, so disconnecting never frees the native object; it
   * only forgets the pointer.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    CallbackJNI.Callee_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    CallbackJNI.Callee_change_ownership(this, swigCPtr, true);
  }

  public void onCallback(CallbackObjectPointerWrapper w) {
    // A plain Callee uses normal native dispatch, while a subclass calling super takes the
    // explicit base path and does not loop back into its own override.
    if (getClass() == Callee.class) CallbackJNI.Callee_onCallback(swigCPtr, this, CallbackObjectPointerWrapper.getCPtr(w), w); else CallbackJNI.Callee_onCallbackSwigExplicitCallee(swigCPtr, this, CallbackObjectPointerWrapper.getCPtr(w), w);
  }

  public void onConnectionError(ConnectionState state, String url, String error) {
    if (getClass() == Callee.class) CallbackJNI.Callee_onConnectionError(swigCPtr, this, state.swigValue(), url, error); else CallbackJNI.Callee_onConnectionErrorSwigExplicitCallee(swigCPtr, this, state.swigValue(), url, error);
  }

  public void onConnectionStateChanged(ConnectionState state, String url) {
    if (getClass() == Callee.class) CallbackJNI.Callee_onConnectionStateChanged(swigCPtr, this, state.swigValue(), url); else CallbackJNI.Callee_onConnectionStateChangedSwigExplicitCallee(swigCPtr, this, state.swigValue(), url);
  }

  public Callee() {
    this(CallbackJNI.new_Callee(), false);
    CallbackJNI.Callee_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public final static class ConnectionState {
    /**
     * Declared in this order, they take the values 0 to 4; for example, ConnectClosed is 3.
     */
    public final static ConnectionState ConnectUnknown = new ConnectionState("ConnectUnknown");
    public final static ConnectionState Connecting = new ConnectionState("Connecting");
    public final static ConnectionState ConnectFailed = new ConnectionState("ConnectFailed");
    public final static ConnectionState ConnectClosed = new ConnectionState("ConnectClosed");
    public final static ConnectionState Connected = new ConnectionState("Connected");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    public static ConnectionState swigToEnum(int swigValue) {
      // The fast path indexes the array when the value equals its position. Otherwise it scans
      // every entry, and an unknown value such as 7 throws.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + ConnectionState.class + " with value " + swigValue);
    }

    private ConnectionState(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    /**
     * Sets an explicit value and makes the next default constant continue from it; for example, a
     * value of 10 makes the next one 11.
     */
    private ConnectionState(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private ConnectionState(String swigName, ConnectionState swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private static ConnectionState[] swigValues = { ConnectUnknown, Connecting, ConnectFailed, ConnectClosed, Connected };
    /**
     * This initializer runs after the five constants above, which already counted up from the
     * default 0, so it only resets the counter.
     */
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

}
