/*
 * Java side of a native observer whose message and connection events subclasses override. The
 * public constructor creates the native object and then connects it to this instance, so native
 * callbacks reach the overrides through CJNI's SwigDirector_ methods. Each event method picks the
 * plain or explicit native call by whether the runtime class is exactly Callee. ConnectionState is
 * a class-based enumeration numbered by declaration order, and swigToEnum maps native ints back to
 * its constants.
 */
package com.b.c.ws;

public class Callee {
	private transient boolean swigCMemOwn;
	private transient long swigCPtr;

	protected Callee(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	protected static long getCPtr(Callee obj) {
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
				CJNI.delete_Callee(this.swigCPtr);
			}

			this.swigCPtr = 0L;
		}

	}

	/**
	 * Drops ownership before deleting, so only the Java pointer is cleared and the native object
	 * is left in place.
	 */
	protected void swigDirectorDisconnect() {
		this.swigCMemOwn = false;
		this.delete();
	}

	/**
	 * Both ownership methods update the Java flag and inform native code, so delete frees the
	 * native object only while swigTakeOwnership is in effect.
	 */
	public void swigReleaseOwnership() {
		this.swigCMemOwn = false;
		CJNI.Callee_change_ownership(this, this.swigCPtr, false);
	}

	public void swigTakeOwnership() {
		this.swigCMemOwn = true;
		CJNI.Callee_change_ownership(this, this.swigCPtr, true);
	}

	public void onCallback(CallbackObjectPointerWrapper obj) {
		// Exact Callee instances use the plain native call; subclasses, such as overrides calling
		// super, use the explicit variant.
		if (this.getClass() == Callee.class) {
			CJNI.Callee_onCallback(this.swigCPtr, this, CallbackObjectPointerWrapper.getCPtr(obj), obj);
		} else {
			CJNI.Callee_onCallbackSwigExplicitCallee(this.swigCPtr, this,
					CallbackObjectPointerWrapper.getCPtr(obj), obj);
		}

	}

	public void onConnectionError(Callee.ConnectionState state, String url, String error) {
		if (this.getClass() == Callee.class) {
			CJNI.Callee_onConnectionError(this.swigCPtr, this, state.swigValue(), url, error);
		} else {
			CJNI.Callee_onConnectionErrorSwigExplicitCallee(this.swigCPtr, this, state.swigValue(), url, error);
		}

	}

	public void onConnectionStateChanged(Callee.ConnectionState state, String url) {
		if (this.getClass() == Callee.class) {
			CJNI.Callee_onConnectionStateChanged(this.swigCPtr, this, state.swigValue(), url);
		} else {
			CJNI.Callee_onConnectionStateChangedSwigExplicitCallee(this.swigCPtr, this, state.swigValue(), url);
		}

	}

	public Callee() {
		this(CJNI.new_Callee(), true);
		// Connecting must follow creation because it needs the pointer set by this(...); ownership
		// is passed as true.
		CJNI.Callee_director_connect(this, this.swigCPtr, this.swigCMemOwn, true);
	}

	public static final class ConnectionState {
		public static final Callee.ConnectionState ConnectUnknown = new Callee.ConnectionState("ConnectUnknown");
		public static final Callee.ConnectionState Connecting = new Callee.ConnectionState("Connecting");
		public static final Callee.ConnectionState ConnectFailed = new Callee.ConnectionState("ConnectFailed");
		public static final Callee.ConnectionState ConnectClosed = new Callee.ConnectionState("ConnectClosed");
		public static final Callee.ConnectionState Connected = new Callee.ConnectionState("Connected");
		/**
		 * Array order matches each constant's swigValue, 0 to 4, which the direct-index path of
		 * swigToEnum relies on.
		 */
		private static Callee.ConnectionState[] swigValues = new Callee.ConnectionState[]
		{ConnectUnknown, Connecting, ConnectFailed, ConnectClosed, Connected};
		private static int swigNext;
		private final String swigName;
		private final int swigValue;

		public final int swigValue() {
			return this.swigValue;
		}

		public String toString() {
			return this.swigName;
		}

		/**
		 * Tries direct indexing first, then a linear scan; for example 2 returns ConnectFailed by
		 * index, while 7 or -1 matches nothing and throws.
		 */
		public static Callee.ConnectionState swigToEnum(int swigValue) {
			if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue) {
				return swigValues[swigValue];
			}
			for (int i = 0; i < swigValues.length; ++i) {
				if (swigValues[i].swigValue == swigValue) {
					return swigValues[i];
				}
			}
			throw new IllegalArgumentException("No enum " + ConnectionState.class + " with value " + swigValue);
		}

		/**
		 * Takes values from the shared swigNext counter, so constants are numbered in
		 * initialization order starting at 0.
		 */
		private ConnectionState(String swigName) {
			this.swigName = swigName;
			this.swigValue = swigNext++;
		}

		/**
		 * The explicit-value constructors reset swigNext to one past the given value so later
		 * constants continue from it.
		 */
		private ConnectionState(String swigName, int swigValue) {
			this.swigName = swigName;
			this.swigValue = swigValue;
			swigNext = (swigValue + 1);
		}

		private ConnectionState(String swigName, Callee.ConnectionState swigEnum) {
			this.swigName = swigName;
			this.swigValue = swigEnum.swigValue;
			swigNext = this.swigValue + 1;
		}
	}
}
