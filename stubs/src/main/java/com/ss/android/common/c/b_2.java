package com.ss.android.common.c;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.security.SecureRandom;

/**
 * Stand-in for the vendor's AppLog (page and session analytics). It keeps the session the app
 * hands it and logs page events to logcat (tag "AppLog"). Its start (init) reads the ids the device
 * keeps (prefs "applog_stats") and takes the app's config listener. Its device registration runs
 * when an activity is created: on the first start on this device it makes a device id and an
 * install id and keeps them; then, once a process, it tells the config listener that the config
 * has come (a()) and that the remote config has (a(true); it holds no push channel). Before the
 * ids exist, l() and h() are empty.
 */
public class b_2 {
    private static final String TAG = "AppLog";
    private static String sessionKey = "";
    private static long userId;
    private static SharedPreferences store;
    private static e configListener;

    /** AppLog's config listener: a() when the device registration's config has come, a(success) the remote one. */
    public interface e {
        void a();

        void a(boolean success);
    }

    public static synchronized void init(Context context, e configListener) {
        store = context.getApplicationContext().getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
        b_2.configListener = configListener;
    }

    public static void a(String session) {
        sessionKey = session == null ? "" : session;
        Log.i(TAG, "session " + (sessionKey.isEmpty() ? "none" : "set"));
    }

    public static void a(long uid) {
        userId = uid;
        Log.i(TAG, "user " + uid);
    }

    /** The signed-in user's id, as a string. */
    public static String j() {
        return String.valueOf(userId);
    }

    /**
     * Whether the push channel of this type (1 Mi, 2 the SDK's own, 6 Umeng, 7 Huawei, 8 Meizu) is
     * allowed: the device registration's config says so, and this one gives no push config, so none is.
     */
    public static boolean a(int pushType) {
        return false;
    }

    /** An event of the older API (category, tag, label, values, extra JSON), written to logcat. */
    public static void b(Context context, String category, String tag, String label, long value, long extValue,
                         JSONObject extJson) {
        Log.i(TAG, "event " + category + " " + tag + " " + label + " " + value + " " + extValue + " " + extJson);
    }

    public static void e(Activity activity) {
        register(activity);
        Log.i(TAG, "create " + activity.getClass().getSimpleName());
    }

    public static void c(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void d(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getSimpleName());
    }

    private static synchronized void register(Context context) {
        store = context.getApplicationContext().getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
        if (!store.contains("device_id")) {
            SecureRandom random = new SecureRandom();
            store.edit().putString("device_id", newId(random)).putString("install_id", newId(random)).commit();
            Log.i(TAG, "device registered: " + l());
        }
        e listener = configListener;
        configListener = null;
        if (listener != null) {
            listener.a();
            listener.a(true);
        }
    }

    /** A 16-digit number, as the vendor's ids are. */
    private static String newId(SecureRandom random) {
        return String.valueOf(1_000_000_000_000_000L + (random.nextLong() >>> 1) % 9_000_000_000_000_000L);
    }

    /** Device id from the device registration, "" before it. */
    public static synchronized String l() {
        return store == null ? "" : store.getString("device_id", "");
    }

    /** Install id from the device registration, "" before it. */
    public static synchronized String h() {
        return store == null ? "" : store.getString("install_id", "");
    }
}
