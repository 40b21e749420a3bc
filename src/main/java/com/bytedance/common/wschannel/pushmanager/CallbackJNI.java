/*
 * Declares the native entry points for the push-manager callback classes and the static hooks that
 * native code calls back into. Each instance call from CallbackObject,
 * CallbackObjectPointerWrapper, Callee and CallbackManager passes its native address as a long
 * together with the Java wrapper itself. new_* return a fresh native address and delete_* free
 * one. When native code fires a virtual callback on a Callee, the SwigDirector_* methods convert
 * the raw arguments and call the Java override.
 */
package com.bytedance.common.wschannel.pushmanager;

public class CallbackJNI {
  public final static native long new_CallbackObject(int jarg1);
  public final static native int CallbackObject_seqId(long jarg1, CallbackObject jarg1_);
  public final static native byte[] CallbackObject_payload(long jarg1, CallbackObject jarg1_);
  public final static native void CallbackObject_setPayload(long jarg1, CallbackObject jarg1_, String jarg2);
  public final static native void delete_CallbackObject(long jarg1);
  public final static native long new_CallbackObjectPointerWrapper(long jarg1, CallbackObject jarg1_);
  public final static native long CallbackObjectPointerWrapper_getPtr(long jarg1, CallbackObjectPointerWrapper jarg1_);
  public final static native void delete_CallbackObjectPointerWrapper(long jarg1);
  public final static native long new_Callee();
  public final static native void Callee_onCallback(long jarg1, Callee jarg1_, long jarg2, CallbackObjectPointerWrapper jarg2_);
  /**
   * The SwigExplicitCallee variants run the native base implementation directly. Callee uses them
   * when the receiver is a subclass, so a super call does not dispatch back into the Java
   * override.
   */
  public final static native void Callee_onCallbackSwigExplicitCallee(long jarg1, Callee jarg1_, long jarg2, CallbackObjectPointerWrapper jarg2_);
  public final static native void Callee_onConnectionError(long jarg1, Callee jarg1_, int jarg2, String jarg3, String jarg4);
  public final static native void Callee_onConnectionErrorSwigExplicitCallee(long jarg1, Callee jarg1_, int jarg2, String jarg3, String jarg4);
  public final static native void Callee_onConnectionStateChanged(long jarg1, Callee jarg1_, int jarg2, String jarg3);
  public final static native void Callee_onConnectionStateChangedSwigExplicitCallee(long jarg1, Callee jarg1_, int jarg2, String jarg3);
  public final static native void delete_Callee(long jarg1);
  public final static native void Callee_director_connect(Callee obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void Callee_change_ownership(Callee obj, long cptr, boolean take_or_release);
  public final static native long new_CallbackManager();
  public final static native void CallbackManager_addObserver(long jarg1, CallbackManager jarg1_, long jarg2, Callee jarg2_);
  public final static native void CallbackManager_removeObserver(long jarg1, CallbackManager jarg1_, long jarg2, Callee jarg2_);
  public final static native void CallbackManager_callbackOnMessageReceived(long jarg1, CallbackManager jarg1_, long jarg2, CallbackObject jarg2_);
  public final static native void CallbackManager_callbackOnConnectionError(long jarg1, CallbackManager jarg1_, int jarg2, String jarg3, String jarg4);
  public final static native void CallbackManager_callbackOnConnectionStateChanged(long jarg1, CallbackManager jarg1_, int jarg2, String jarg3);
  public final static native void delete_CallbackManager(long jarg1);
  private final static native void swig_module_init();
  static {
    // Runs once when the class is initialized, before any of its native methods is first used.
    swig_module_init();
  }


  public static void SwigDirector_Callee_onCallback(Callee self, long jarg1) {
    // The wrapper is created as non-owning, so collecting it never frees the native message.
    self.onCallback(new CallbackObjectPointerWrapper(jarg1, false));
  }

  public static void SwigDirector_Callee_onConnectionError(Callee self, int jarg1, String jarg2, String jarg3) {
    // An int with no matching ConnectionState makes swigToEnum throw IllegalArgumentException
    // here, before the override runs.
    self.onConnectionError(Callee.ConnectionState.swigToEnum(jarg1), jarg2, jarg3);
  }

  public static void SwigDirector_Callee_onConnectionStateChanged(Callee self, int jarg1, String jarg2) {
    self.onConnectionStateChanged(Callee.ConnectionState.swigToEnum(jarg1), jarg2);
  }

}
