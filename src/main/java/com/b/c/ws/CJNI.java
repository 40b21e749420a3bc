/*
 * Declares the native entry points behind the Callee, CallbackManager, CallbackObject and
 * CallbackObjectPointerWrapper classes, each taking the raw native pointer together with the Java
 * object it belongs to. Native code calls back into Java through the static SwigDirector_ methods,
 * which turn raw arguments into wrapper objects and enum constants before invoking the overridable
 * Callee methods. The static initializer runs swig_module_init when the class is first
 * initialized, so the native implementations must be bound by then or first use throws
 * UnsatisfiedLinkError.
 */
package com.b.c.ws;

public class CJNI {
	public final static native long new_Callee();
	public final static native void delete_Callee(long cPtr);
	/**
	 * Links a Java Callee to its native object so native code can reach the Java overrides;
	 * Callee's constructor passes its ownership flag and true for weak_global.
	 */
	public final static native void Callee_director_connect(Callee obj, long cptr, boolean mem_own, boolean weak_global);
	public final static native void Callee_change_ownership(Callee obj, long cptr, boolean take_or_release);
	public final static native void Callee_onCallback(long calleePtr, Callee callee, long wrapperPtr, CallbackObjectPointerWrapper wrapper);
	/**
	 * Callee calls the SwigExplicitCallee variants only for subclass instances and the plain
	 * variants only for exact Callee instances.
	 */
	public final static native void Callee_onCallbackSwigExplicitCallee(long calleePtr, Callee callee, long wrapperPtr, CallbackObjectPointerWrapper wrapper);
	public final static native void Callee_onConnectionError(long calleePtr, Callee callee, int state, String url, String error);
	public final static native void Callee_onConnectionErrorSwigExplicitCallee(long calleePtr, Callee callee, int state, String url, String error);
	public final static native void Callee_onConnectionStateChanged(long calleePtr, Callee callee, int state, String url);
	public final static native void Callee_onConnectionStateChangedSwigExplicitCallee(long calleePtr, Callee callee, int state, String url);
	public final static native long new_CallbackManager();
	public final static native void delete_CallbackManager(long cPtr);
	public final static native void CallbackManager_addObserver(long managerPtr, CallbackManager manager, long calleePtr, Callee callee);
	public final static native void CallbackManager_removeObserver(long managerPtr, CallbackManager manager, long calleePtr, Callee callee);
	public final static native void CallbackManager_callbackOnMessageReceived(long managerPtr, CallbackManager manager, long objectPtr, CallbackObject object);
	public final static native void CallbackManager_callbackOnConnectionError(long managerPtr, CallbackManager manager, int state, String url, String error);
	public final static native void CallbackManager_callbackOnConnectionStateChanged(long managerPtr, CallbackManager manager, int state, String url);
	public final static native long new_CallbackObject(int seq);
	public final static native void delete_CallbackObject(long cPtr);
	public final static native int CallbackObject_seqId(long objectPtr, CallbackObject object);
	public final static native byte[] CallbackObject_payload(long objectPtr, CallbackObject object);
	public final static native void CallbackObject_setPayload(long objectPtr, CallbackObject object, String payload);
	public final static native long new_CallbackObjectPointerWrapper(long objectPtr, CallbackObject object);
	public final static native void delete_CallbackObjectPointerWrapper(long cPtr);
	public final static native long CallbackObjectPointerWrapper_getPtr(long wrapperPtr, CallbackObjectPointerWrapper wrapper);
	private final static native void swig_module_init();
	static {
		swig_module_init();
	}
	/**
	 * Wraps the incoming pointer with cMemoryOwn false, so deleting or finalizing this wrapper
	 * never frees the native object the caller passed in.
	 */
	public static void SwigDirector_Callee_onCallback(Callee self, long wrapperPtr) {
		self.onCallback(new CallbackObjectPointerWrapper(wrapperPtr, false));
	}

	/**
	 * Converts the native int with swigToEnum; a value matching no ConnectionState throws
	 * IllegalArgumentException here, before the override runs.
	 */
	public static void SwigDirector_Callee_onConnectionError(Callee self, int state, String url, String error) {
		self.onConnectionError(Callee.ConnectionState.swigToEnum(state), url, error);
	}

	public static void SwigDirector_Callee_onConnectionStateChanged(Callee self, int state, String url) {
		self.onConnectionStateChanged(Callee.ConnectionState.swigToEnum(state), url);
	}
}
