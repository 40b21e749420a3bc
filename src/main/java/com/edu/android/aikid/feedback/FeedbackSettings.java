package com.edu.android.aikid.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import com.edu.android.common.app.AppContext;

/**
 * The feedback module's stored settings (preference file "feedback_sp"): whether the service
 * replied with something not yet seen, when the list was last loaded whole, and the contact the
 * user last gave.
 */
public class FeedbackSettings {
    private static final FeedbackSettings INSTANCE = new FeedbackSettings();

    public static FeedbackSettings getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        // A null context falls back to AppContext's, so the setters and getters that take no
        // context can be called from anywhere.
        return (context != null ? context : AppContext.getInstance()).getSharedPreferences("feedback_sp", Context.MODE_PRIVATE);
    }

    public void setHasNewFeedback(boolean hasNew) {
        // apply() writes to disk in the background, but a read made right after already sees the
        // new value.
        prefs(null).edit().putBoolean("has_new_feedback", hasNew).apply();
    }

    public void setLastRefreshTime(long time, Context context) {
        prefs(context).edit().putLong("last_refresh_time", time).apply();
    }

    public long getLastRefreshTime() {
        return prefs(null).getLong("last_refresh_time", 0);
    }

    public String getContact(Context context) {
        // "" until a contact has been saved.
        return prefs(context).getString("contact", "");
    }

    public void saveContact(Context context, String contact) {
        prefs(context).edit().putString("contact", contact).apply();
    }
}
