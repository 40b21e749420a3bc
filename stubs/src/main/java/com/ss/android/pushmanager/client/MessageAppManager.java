package com.ss.android.pushmanager.client;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the push SDK's entry. init(context, depend) registers the app's dependency;
 * clickNotification(payload) is a push message (the JSON the push server sends) whose notification
 * the user taps: the SDK hands it to the app as it does on a device, through depend's
 * a(context, type, payload, from, extra), from the SDK's own channel (2). trackClickPush is the
 * app's click report, which this stand-in receives into logcat (tag "MessageAppManager").
 */
public class MessageAppManager {
    private static final MessageAppManager instance = new MessageAppManager();
    private Context context;
    private com.ss.android.pushmanager.d depend;

    public static MessageAppManager inst() {
        return instance;
    }

    public void init(Context context, com.ss.android.pushmanager.d depend) {
        this.context = context.getApplicationContext();
        this.depend = depend;
    }

    public void clickNotification(String payload) {
        if (depend == null) {
            throw new IllegalStateException("no app registered with the push SDK");
        }
        depend.a(context, 0, payload, 2, null);
    }

    public void trackClickPush(Context context, long msgId, boolean clicked, String postBack, JSONObject extra) {
        Log.i("MessageAppManager", "click msg_id=" + msgId + " clicked=" + clicked + " post_back=" + postBack);
    }
}
