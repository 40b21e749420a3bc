package com.ss.android.newmedia.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the push SDK's message receiver: an app service that the SDK hands each arrived
 * message to with a(context, type, payload, from, extra).
 */
public abstract class MessageReceiverService extends Service {
    public abstract void a(Context context, int type, String payload, int from, String extra);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
