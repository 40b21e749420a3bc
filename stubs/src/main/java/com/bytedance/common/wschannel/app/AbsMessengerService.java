package com.bytedance.common.wschannel.app;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Stand-in for the channel SDK's messenger service base: a bound client gets a Messenger, and each
 * Message it sends reaches {@link #handleMsg} on the main thread. mHandler exists from
 * construction on, so a subclass's field initialisers can use it.
 */
public abstract class AbsMessengerService extends Service {
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };
    private final Messenger mMessenger = new Messenger(mHandler);

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    public void handleMsg(Message message) {
    }
}
