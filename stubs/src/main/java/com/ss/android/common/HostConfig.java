package com.ss.android.common;

import android.content.Context;

/** Stand-in for the vendor update SDK's host settings: the app context it works in. */
public interface HostConfig {
    Context getContext();
}
