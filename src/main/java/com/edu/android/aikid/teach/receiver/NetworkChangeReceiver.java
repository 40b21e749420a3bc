package com.edu.android.aikid.teach.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.edu.android.common.network2.NetworkStatus;

/**
 * Registered by MainActivity for CONNECTIVITY_CHANGE: reads the connection again, which tells
 * the NetworkStatus listeners.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read; whatever the change was, the connection is read afresh.
        NetworkStatus.refresh();
    }
}
