/*
 * Gives Java a handle on a native string-to-string map, used as the ConnectionParams custom
 * parameters, and each method forwards to PJNI with the map's address. Maps built by either public
 * constructor own their native memory and free it in delete(). Those returned by getCustomParams
 * are wrapped with false and never free it.
 */
package com.bytedance.common.wschannel.pushmanager;

public class StringMap {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StringMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringMap obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PJNI.delete_StringMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringMap() {
    this(PJNI.new_StringMap__SWIG_0(), true);
  }

  /**
   * Builds a new owned map from other through new_StringMap__SWIG_1, and a null other is passed as
   * address 0.
   */
  public StringMap(StringMap other) {
    this(PJNI.new_StringMap__SWIG_1(StringMap.getCPtr(other), other), true);
  }

  public long size() {
    return PJNI.StringMap_size(swigCPtr, this);
  }

  public boolean empty() {
    return PJNI.StringMap_empty(swigCPtr, this);
  }

  public void clear() {
    PJNI.StringMap_clear(swigCPtr, this);
  }

  /**
   * Keys and values cross to the native map as Java Strings, and has_key can tell whether a key is
   * present.
   */
  public String get(String key) {
    return PJNI.StringMap_get(swigCPtr, this, key);
  }

  public void set(String key, String x) {
    PJNI.StringMap_set(swigCPtr, this, key, x);
  }

  public void del(String key) {
    PJNI.StringMap_del(swigCPtr, this, key);
  }

  public boolean has_key(String key) {
    return PJNI.StringMap_has_key(swigCPtr, this, key);
  }

}
