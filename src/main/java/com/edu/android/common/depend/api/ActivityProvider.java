/*
 * Single-method contract that hands an Activity to code holding no reference to one.
 */
package com.edu.android.common.depend.api;

import android.app.Activity;

public interface ActivityProvider {

    /**
     * get current activity
     */
    public Activity getActivity();
}
