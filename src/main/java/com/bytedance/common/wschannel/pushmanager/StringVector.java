/*
 * Gives Java a handle on a native list of strings, used as the ConnectionParams URL list, and each
 * method forwards to PJNI with the vector's address. Instances from the public constructors own
 * and free their native memory, while those returned by getUrls do not.
 */
package com.bytedance.common.wschannel.pushmanager;

public class StringVector {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected StringVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(StringVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PJNI.delete_StringVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringVector() {
    this(PJNI.new_StringVector__SWIG_0(), true);
  }

  /**
   * n is passed unchanged to new_StringVector__SWIG_1, and the resulting vector is owned.
   */
  public StringVector(long n) {
    this(PJNI.new_StringVector__SWIG_1(n), true);
  }

  public long size() {
    return PJNI.StringVector_size(swigCPtr, this);
  }

  public long capacity() {
    return PJNI.StringVector_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    PJNI.StringVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return PJNI.StringVector_isEmpty(swigCPtr, this);
  }

  public void clear() {
    PJNI.StringVector_clear(swigCPtr, this);
  }

  public void add(String x) {
    PJNI.StringVector_add(swigCPtr, this, x);
  }

  /**
   * The index is an int, even though size() and capacity() return long.
   */
  public String get(int i) {
    return PJNI.StringVector_get(swigCPtr, this, i);
  }

  public void set(int i, String val) {
    PJNI.StringVector_set(swigCPtr, this, i, val);
  }

}
