/*
 * Declares the native entry points behind PushManager, its ConnectionParams, StringVector and
 * StringMap. They are static native methods, so their library must be loaded before the first
 * call, or the JVM throws UnsatisfiedLinkError. Native objects travel as long addresses: new_
 * methods return one and delete_ methods free one. Every instance method takes the target's
 * address first and then its Java wrapper, which keeps that wrapper reachable for the length of
 * the call. The wrappers reach these methods only through their own swigCPtr fields.
 */
package com.bytedance.common.wschannel.pushmanager;

public class PJNI {
  /**
   * Both constructors return the address of a new native PushManager, and the only difference is
   * the debug flag. The Java wrapper records the object as owned, so delete_PushManager later
   * frees it.
   */
  public final static native long new_PushManager__SWIG_0(boolean debug);
  public final static native long new_PushManager__SWIG_1();
  /**
   * The mode, app state and network state arguments are the int that swigValue() returns for the
   * matching PushManager constant, so both sides must agree on the numbering.
   */
  public final static native void PushManager_setupMode(long jarg1, PushManager jarg1_, int jarg2);
  public final static native void PushManager_startConnection(long jarg1, PushManager jarg1_, long jarg2, PushManager.ConnectionParams jarg2_);
  public final static native void PushManager_stopConnection(long jarg1, PushManager jarg1_);
  public final static native boolean PushManager_isConnected(long jarg1, PushManager jarg1_);
  public final static native void PushManager_appStateChanged(long jarg1, PushManager jarg1_, int jarg2);
  public final static native void PushManager_networkStateChanged(long jarg1, PushManager jarg1_, int jarg2);
  /**
   * Text goes as a Java String and binary data as a byte array, and the wrapper returns the
   * boolean result unchanged.
   */
  public final static native boolean PushManager_asyncSendText(long jarg1, PushManager jarg1_, String jarg2);
  public final static native boolean PushManager_asyncSendBinary(long jarg1, PushManager jarg1_, byte[] jarg2);
  /**
   * The wrapper does not take ownership of the returned address and turns 0 into null.
   */
  public final static native long PushManager_getCallbackManager(long jarg1, PushManager jarg1_);
  public final static native void PushManager_enableLogging(long jarg1, PushManager jarg1_, boolean jarg2);
  /**
   * Each delete_ call frees the object at the given address and is reached only from a wrapper's
   * delete() while that wrapper still owns the object.
   */
  public final static native void delete_PushManager(long jarg1);
  public final static native void delete_PushManager_ConnectionParams(long jarg1);
  public final static native long new_PushManager_ConnectionParams();
  /**
   * urls and customParams are container fields. Their setters take the container's address, 0 for
   * null, plus its wrapper, and their getters return an address that the Java side wraps without
   * ownership.
   */
  public final static native void PushManager_ConnectionParams_urls_set(long jarg1, PushManager.ConnectionParams jarg1_, long jarg2, StringVector jarg2_);
  public final static native long PushManager_ConnectionParams_urls_get(long jarg1, PushManager.ConnectionParams jarg1_);
  /**
   * Each scalar or string accessor maps to one native field. appId, fpid, sdkVersion, appVersion,
   * platform and network are int, while deviceId, installId and webId are long.
   */
  public final static native void PushManager_ConnectionParams_appKey_set(long jarg1, PushManager.ConnectionParams jarg1_, String jarg2);
  public final static native String PushManager_ConnectionParams_appKey_get(long jarg1, PushManager.ConnectionParams jarg1_);
  public final static native void PushManager_ConnectionParams_appId_set(long jarg1, PushManager.ConnectionParams jarg1_, int jarg2);
  public final static native int PushManager_ConnectionParams_appId_get(long jarg1, PushManager.ConnectionParams jarg1_);
  public final static native void PushManager_ConnectionParams_deviceId_set(long jarg1, PushManager.ConnectionParams jarg1_, long jarg2);
  public final static native long PushManager_ConnectionParams_deviceId_get(long jarg1, PushManager.ConnectionParams jarg1_);
  public final static native void PushManager_ConnectionParams_fpid_set(long jarg1, PushManager.ConnectionParams jarg1_, int jarg2);
  public final static native int PushManager_ConnectionParams_fpid_get(long jarg1, PushManager.ConnectionParams jarg1_);
  public final static native void PushManager_ConnectionParams_sdkVersion_set(long jarg1, PushManager.ConnectionParams jarg1_, int jarg2);
  public final static native int PushManager_ConnectionParams_sdkVersion_get(long jarg1, PushManager.ConnectionParams jarg1_);
  public final static native void PushManager_ConnectionParams_appVersion_set(long jarg1, PushManager.ConnectionParams jarg1_, int jarg2);
  public final static native int PushManager_ConnectionParams_appVersion_get(long jarg1, PushManager.ConnectionParams jarg1_);
  public final static native void PushManager_ConnectionParams_installId_set(long jarg1, PushManager.ConnectionParams jarg1_, long jarg2);
  public final static native long PushManager_ConnectionParams_installId_get(long jarg1, PushManager.ConnectionParams jarg1_);
  public final static native void PushManager_ConnectionParams_sessionId_set(long jarg1, PushManager.ConnectionParams jarg1_, String jarg2);
  public final static native String PushManager_ConnectionParams_sessionId_get(long jarg1, PushManager.ConnectionParams jarg1_);
  public final static native void PushManager_ConnectionParams_webId_set(long jarg1, PushManager.ConnectionParams jarg1_, long jarg2);
  public final static native long PushManager_ConnectionParams_webId_get(long jarg1, PushManager.ConnectionParams jarg1_);
  public final static native void PushManager_ConnectionParams_platform_set(long jarg1, PushManager.ConnectionParams jarg1_, int jarg2);
  public final static native int PushManager_ConnectionParams_platform_get(long jarg1, PushManager.ConnectionParams jarg1_);
  public final static native void PushManager_ConnectionParams_network_set(long jarg1, PushManager.ConnectionParams jarg1_, int jarg2);
  public final static native int PushManager_ConnectionParams_network_get(long jarg1, PushManager.ConnectionParams jarg1_);
  public final static native void PushManager_ConnectionParams_appToken_set(long jarg1, PushManager.ConnectionParams jarg1_, String jarg2);
  public final static native String PushManager_ConnectionParams_appToken_get(long jarg1, PushManager.ConnectionParams jarg1_);
  public final static native void PushManager_ConnectionParams_customParams_set(long jarg1, PushManager.ConnectionParams jarg1_, long jarg2, StringMap jarg2_);
  public final static native long PushManager_ConnectionParams_customParams_get(long jarg1, PushManager.ConnectionParams jarg1_);
  /**
   * SWIG_0 builds an empty vector and SWIG_1 takes a long count n. Size and capacity come back as
   * long, while get and set take an int index.
   */
  public final static native long new_StringVector__SWIG_0();
  public final static native long new_StringVector__SWIG_1(long jarg1);
  public final static native long StringVector_size(long jarg1, StringVector jarg1_);
  public final static native long StringVector_capacity(long jarg1, StringVector jarg1_);
  public final static native void StringVector_reserve(long jarg1, StringVector jarg1_, long jarg2);
  public final static native boolean StringVector_isEmpty(long jarg1, StringVector jarg1_);
  public final static native void StringVector_clear(long jarg1, StringVector jarg1_);
  public final static native void StringVector_add(long jarg1, StringVector jarg1_, String jarg2);
  public final static native String StringVector_get(long jarg1, StringVector jarg1_, int jarg2);
  public final static native void StringVector_set(long jarg1, StringVector jarg1_, int jarg2, String jarg3);
  public final static native void delete_StringVector(long jarg1);
  /**
   * SWIG_0 builds an empty map and SWIG_1 builds one from the address of a source map, passed as
   * StringMap.getCPtr of that source.
   */
  public final static native long new_StringMap__SWIG_0();
  public final static native long new_StringMap__SWIG_1(long jarg1, StringMap jarg1_);
  public final static native long StringMap_size(long jarg1, StringMap jarg1_);
  public final static native boolean StringMap_empty(long jarg1, StringMap jarg1_);
  public final static native void StringMap_clear(long jarg1, StringMap jarg1_);
  /**
   * Map access is keyed by String: has_key reports whether a key is present and del removes one.
   */
  public final static native String StringMap_get(long jarg1, StringMap jarg1_, String jarg2);
  public final static native void StringMap_set(long jarg1, StringMap jarg1_, String jarg2, String jarg3);
  public final static native void StringMap_del(long jarg1, StringMap jarg1_, String jarg2);
  public final static native boolean StringMap_has_key(long jarg1, StringMap jarg1_, String jarg2);
  public final static native void delete_StringMap(long jarg1);
}
