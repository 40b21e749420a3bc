/*
 * Single-method callback that hands one result of type T to onResult.
 */
package com.edu.android.common.preload;

public interface Callback<T> {
  public abstract void onResult(T input);

}
