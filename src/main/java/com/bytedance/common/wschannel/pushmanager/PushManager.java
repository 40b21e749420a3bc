/*
 * Wraps a native push-connection manager in a Java object that keeps only its address, and every
 * method forwards to PJNI with swigCPtr and this. startConnection takes a ConnectionParams whose
 * URLs sit in a StringVector and extra values in a StringMap, all held in native memory.
 * setupMode, appStateChanged and networkStateChanged pass the int of a Mode, AppState or
 * ReachabilityState constant, and asyncSendText and asyncSendBinary hand data over. Native memory
 * is released by delete(), called directly or from finalize().
 */
package com.bytedance.common.wschannel.pushmanager;

public class PushManager {
  /**
   * Address of the native object. 0 means there is none, either because none was given or because
   * delete() cleared it.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper must free the native object, and false when it wraps memory owned
   * elsewhere.
   */
  protected transient boolean swigCMemOwn;

  /**
   * Adopts an existing address, and cMemoryOwn decides whether delete() will free it.
   */
  protected PushManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Lets code in the same package pass a wrapper's address to native calls, with null mapped to 0.
   */
  protected static long getCPtr(PushManager obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets garbage collection free native memory that was never released explicitly, and delete()
   * makes a repeated call harmless.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that a direct call and finalize() cannot both free the same address. Ownership
   * is cleared before the native free and the address is zeroed afterwards, so a later delete()
   * finds swigCPtr at 0 and does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PJNI.delete_PushManager(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Creates and owns a new native manager, and debug goes to the native constructor.
   */
  public PushManager(boolean debug) {
    this(PJNI.new_PushManager__SWIG_0(debug), true);
  }

  public PushManager() {
    this(PJNI.new_PushManager__SWIG_1(), true);
  }

  /**
   * mode.swigValue() gives the int that is sent, for example 1 for Mode.Run. A null mode throws
   * NullPointerException here, before any native call.
   */
  public void setupMode(PushManager.Mode mode) {
    PJNI.PushManager_setupMode(swigCPtr, this, mode.swigValue());
  }

  /**
   * A null params is sent as address 0 together with a null wrapper.
   */
  public void startConnection(PushManager.ConnectionParams params) {
    PJNI.PushManager_startConnection(swigCPtr, this, PushManager.ConnectionParams.getCPtr(params), params);
  }

  public void stopConnection() {
    PJNI.PushManager_stopConnection(swigCPtr, this);
  }

  public boolean isConnected() {
    return PJNI.PushManager_isConnected(swigCPtr, this);
  }

  public void appStateChanged(PushManager.AppState state) {
    PJNI.PushManager_appStateChanged(swigCPtr, this, state.swigValue());
  }

  public void networkStateChanged(PushManager.ReachabilityState state) {
    PJNI.PushManager_networkStateChanged(swigCPtr, this, state.swigValue());
  }

  public boolean asyncSendText(String data) {
    return PJNI.PushManager_asyncSendText(swigCPtr, this, data);
  }

  public boolean asyncSendBinary(byte[] data) {
    return PJNI.PushManager_asyncSendBinary(swigCPtr, this, data);
  }

  /**
   * A zero address becomes null. Otherwise the result is wrapped with false as the ownership flag,
   * the same flag this file's getters use for memory they must not free.
   */
  public CallbackManager getCallbackManager() {
    long cPtr = PJNI.PushManager_getCallbackManager(swigCPtr, this);
    return (cPtr == 0) ? null : new CallbackManager(cPtr, false);
  }

  public void enableLogging(boolean enable) {
    PJNI.PushManager_enableLogging(swigCPtr, this, enable);
  }

  /**
   * An enum-like class of fixed instances whose ints are sent to native code. Static fields
   * initialise in textual order, and swigNext is declared after the constants without an
   * initializer, so it starts at 0. The one-argument constructor therefore numbers them Stop 0,
   * Run 1 and RunAndKeepAlive 2.
   */
  public final static class Mode {
    public static final PushManager.Mode Stop = new PushManager.Mode("Stop");
    public static final PushManager.Mode Run = new PushManager.Mode("Run");
    public static final PushManager.Mode RunAndKeepAlive = new PushManager.Mode("RunAndKeepAlive");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * The fast path applies when the value equals its index in swigValues, so 2 returns
     * swigValues[2], which is RunAndKeepAlive. Otherwise a linear scan runs, and a value that
     * matches no constant, such as 7 or -1, throws IllegalArgumentException.
     */
    public static PushManager.Mode swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + PushManager.Mode.class + " with value " + swigValue);
    }

    private Mode(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    /**
     * Takes an explicit value and moves swigNext past it, so constants declared after it continue
     * counting from value+1.
     */
    private Mode(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    /**
     * Copies another constant's value, so the two compare equal by swigValue, and numbering
     * continues after it.
     */
    private Mode(String swigName, PushManager.Mode swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Lookup table for swigToEnum, in declaration order, so each constant's index equals its
     * value.
     */
    private static PushManager.Mode[] swigValues = { Stop, Run, RunAndKeepAlive };
    private static int swigNext;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * Uses the same numbering scheme as Mode: DidEnterForeground 0, WillEnterBackground 1 and
   * DidEnterBackgroundInactive 2, which appStateChanged sends.
   */
  public final static class AppState {
    public static final PushManager.AppState DidEnterForeground = new PushManager.AppState("DidEnterForeground");
    public static final PushManager.AppState WillEnterBackground = new PushManager.AppState("WillEnterBackground");
    public static final PushManager.AppState DidEnterBackgroundInactive = new PushManager.AppState("DidEnterBackgroundInactive");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Values 0 to 2 resolve by index, and 3 or any other value throws IllegalArgumentException.
     */
    public static PushManager.AppState swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + PushManager.AppState.class + " with value " + swigValue);
    }

    private AppState(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private AppState(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private AppState(String swigName, PushManager.AppState swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private static PushManager.AppState[] swigValues = { DidEnterForeground, WillEnterBackground, DidEnterBackgroundInactive };
    private static int swigNext;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * The same textual-order rule numbers ReachableUnKnown 0, NotReachable 1, ReachableViaWiFi 2 and
   * ReachableViaWWAN 3, and networkStateChanged sends these ints.
   */
  public final static class ReachabilityState {
    public static final PushManager.ReachabilityState ReachableUnKnown = new PushManager.ReachabilityState("ReachableUnKnown");
    public static final PushManager.ReachabilityState NotReachable = new PushManager.ReachabilityState("NotReachable");
    public static final PushManager.ReachabilityState ReachableViaWiFi = new PushManager.ReachabilityState("ReachableViaWiFi");
    public static final PushManager.ReachabilityState ReachableViaWWAN = new PushManager.ReachabilityState("ReachableViaWWAN");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Values 0 to 3 resolve by index, and anything else, such as 4, throws.
     */
    public static PushManager.ReachabilityState swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + PushManager.ReachabilityState.class + " with value " + swigValue);
    }

    private ReachabilityState(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private ReachabilityState(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private ReachabilityState(String swigName, PushManager.ReachabilityState swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private static PushManager.ReachabilityState[] swigValues = { ReachableUnKnown, NotReachable, ReachableViaWiFi, ReachableViaWWAN };
    private static int swigNext;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * Holds the address of a native connection-parameter struct and owns it when built by the public
   * constructor. Every getter and setter reads or writes that struct directly, so the values live
   * on the native side, not in Java fields.
   */
  public static class ConnectionParams {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected ConnectionParams(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(PushManager.ConnectionParams obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
      delete();
    }

    /**
     * Follows the same release rules as PushManager.delete().
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          PJNI.delete_PushManager_ConnectionParams(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    /**
     * Passes the vector's address, or 0 for null.
     */
    public void setUrls(StringVector value) {
      PJNI.PushManager_ConnectionParams_urls_set(swigCPtr, this, StringVector.getCPtr(value), value);
    }

    /**
     * The returned wrapper does not own the vector, so its delete() only zeroes its own address
     * and never calls delete_StringVector.
     */
    public StringVector getUrls() {
      long cPtr = PJNI.PushManager_ConnectionParams_urls_get(swigCPtr, this);
      return (cPtr == 0) ? null : new StringVector(cPtr, false);
    }

    public void setAppKey(String value) {
      PJNI.PushManager_ConnectionParams_appKey_set(swigCPtr, this, value);
    }

    public String getAppKey() {
      return PJNI.PushManager_ConnectionParams_appKey_get(swigCPtr, this);
    }

    public void setAppId(int value) {
      PJNI.PushManager_ConnectionParams_appId_set(swigCPtr, this, value);
    }

    public int getAppId() {
      return PJNI.PushManager_ConnectionParams_appId_get(swigCPtr, this);
    }

    public void setDeviceId(long value) {
      PJNI.PushManager_ConnectionParams_deviceId_set(swigCPtr, this, value);
    }

    public long getDeviceId() {
      return PJNI.PushManager_ConnectionParams_deviceId_get(swigCPtr, this);
    }

    public void setFpid(int value) {
      PJNI.PushManager_ConnectionParams_fpid_set(swigCPtr, this, value);
    }

    public int getFpid() {
      return PJNI.PushManager_ConnectionParams_fpid_get(swigCPtr, this);
    }

    public void setSdkVersion(int value) {
      PJNI.PushManager_ConnectionParams_sdkVersion_set(swigCPtr, this, value);
    }

    public int getSdkVersion() {
      return PJNI.PushManager_ConnectionParams_sdkVersion_get(swigCPtr, this);
    }

    public void setAppVersion(int value) {
      PJNI.PushManager_ConnectionParams_appVersion_set(swigCPtr, this, value);
    }

    public int getAppVersion() {
      return PJNI.PushManager_ConnectionParams_appVersion_get(swigCPtr, this);
    }

    public void setInstallId(long value) {
      PJNI.PushManager_ConnectionParams_installId_set(swigCPtr, this, value);
    }

    public long getInstallId() {
      return PJNI.PushManager_ConnectionParams_installId_get(swigCPtr, this);
    }

    public void setSessionId(String value) {
      PJNI.PushManager_ConnectionParams_sessionId_set(swigCPtr, this, value);
    }

    public String getSessionId() {
      return PJNI.PushManager_ConnectionParams_sessionId_get(swigCPtr, this);
    }

    public void setWebId(long value) {
      PJNI.PushManager_ConnectionParams_webId_set(swigCPtr, this, value);
    }

    public long getWebId() {
      return PJNI.PushManager_ConnectionParams_webId_get(swigCPtr, this);
    }

    public void setPlatform(int value) {
      PJNI.PushManager_ConnectionParams_platform_set(swigCPtr, this, value);
    }

    public int getPlatform() {
      return PJNI.PushManager_ConnectionParams_platform_get(swigCPtr, this);
    }

    public void setNetwork(int value) {
      PJNI.PushManager_ConnectionParams_network_set(swigCPtr, this, value);
    }

    public int getNetwork() {
      return PJNI.PushManager_ConnectionParams_network_get(swigCPtr, this);
    }

    public void setAppToken(String value) {
      PJNI.PushManager_ConnectionParams_appToken_set(swigCPtr, this, value);
    }

    public String getAppToken() {
      return PJNI.PushManager_ConnectionParams_appToken_get(swigCPtr, this);
    }

    /**
     * Passes the map's address, or 0 for null.
     */
    public void setCustomParams(StringMap value) {
      PJNI.PushManager_ConnectionParams_customParams_set(swigCPtr, this, StringMap.getCPtr(value), value);
    }

    /**
     * As with getUrls, the StringMap returned does not own its memory, and a 0 address yields
     * null.
     */
    public StringMap getCustomParams() {
      long cPtr = PJNI.PushManager_ConnectionParams_customParams_get(swigCPtr, this);
      return (cPtr == 0) ? null : new StringMap(cPtr, false);
    }

    /**
     * Creates and owns a new native struct.
     */
    public ConnectionParams() {
      this(PJNI.new_PushManager_ConnectionParams(), true);
    }

  }

}
