/*
 * Declares a single operation, cancel(), with no arguments or result.
 */
package com.edu.android.aikid.update;

public interface UpdateCheckCallback {

    void cancel();
}
