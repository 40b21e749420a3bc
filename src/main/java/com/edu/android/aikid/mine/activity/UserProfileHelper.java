/*
 * Lazily created holder for the user profile fields. Every getter reloads name, avatar, location
 * and phone from the user preferences before returning, so callers always see the latest stored
 * values.
 */
package com.edu.android.aikid.mine.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.edu.android.common.prefs.PreferenceStore;

public class UserProfileHelper {

    private Context appContext;
    private String name, avatar, phone, location;
    private static UserProfileHelper instance;

    private UserProfileHelper(Context context) {
        // Only the application context is kept, so the long-lived instance does not hold a
        // reference to an Activity.
        appContext = context.getApplicationContext();
    }

    private void loadPreferences() {
        final SharedPreferences prefs = PreferenceStore.getUserPrefs(appContext.getApplicationContext());
        name = prefs.getString("name", "");
        avatar = prefs.getString("avatar", "");
        location = prefs.getString("location", "");
        phone = prefs.getString("phone_key", "");
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static UserProfileHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (UserProfileHelper.class) {
                if (instance == null) {
                    instance = new UserProfileHelper(context);
                }
            }
        }
        return instance;
    }

    public String getName() {
        loadPreferences();
        if (TextUtils.isEmpty(name)) {
            // An empty or missing name is replaced by a placeholder prompt for display; the stored
            // preference is not changed.
            name = "请设置昵称";
        }
        return name;
    }

    public String getAvatar() {
        loadPreferences();
        return avatar;
    }

    public String getLocation() {
        loadPreferences();
        return location;
    }

    public String getPhone() {
        loadPreferences();
        return phone;
    }
}
