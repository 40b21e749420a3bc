package com.ss.android.pushmanager.client;

import android.content.Context;
import android.util.Log;

/** Stand-in for the vendor's push client: b(context) is the app's exit notice to the push service. */
public class c {
    public static void b(Context context) {
        Log.i("PushClient", "app exit");
    }
}
