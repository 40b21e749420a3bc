package com.ss.android.ugc.effectmanager.common;

import android.content.Context;

/**
 * Stand-in for the effect platform SDK's host selection (it measures its hosts and picks the
 * fastest): here the one host the app gives.
 */
public class LinkSelector {
    private final Context context;
    private final String host;

    public LinkSelector(Context context, String host) {
        this.context = context;
        this.host = host;
    }

    public Context getContext() {
        return context;
    }

    public String getBestHostUrl() {
        return host;
    }
}
