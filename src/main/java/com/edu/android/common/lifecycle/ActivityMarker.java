/*
 * Methodless marker interface with an empty nested default implementation.
 */
package com.edu.android.common.lifecycle;

public interface ActivityMarker {
    public static class DefaultImpl implements ActivityMarker {
    }
}
