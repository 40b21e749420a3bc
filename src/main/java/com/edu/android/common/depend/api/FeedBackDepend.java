/*
 * Methodless service interface that DependRegistry maps to an implementation class name.
 */
package com.edu.android.common.depend.api;

public interface FeedBackDepend {
}
