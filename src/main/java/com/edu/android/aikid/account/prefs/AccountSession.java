/*
 * Keeps the signed-in user's profile in the user SharedPreferences reached through PreferenceStore
 * and AppContext. syncUserInfo fetches the profile from UserAccountProvider, saves it, and then
 * notifies the caller. The other methods read, partly overwrite or clear the same string keys, so
 * those keys must match across every method. All writes use apply, which updates memory at once
 * and writes to disk in the background.
 */
package com.edu.android.aikid.account.prefs;

import android.content.SharedPreferences;

import com.bytedance.common.utility.h;
import com.edu.android.aikid.account.model.UserInfoResponse;
import com.edu.android.aikid.account.provider.UserAccountProvider;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.depend.api.AccountDepend;
import com.edu.android.common.prefs.PreferenceStore;
import com.edu.android.common.provider.ProviderCallback;

public class AccountSession {

    /**
     * The callback may be null. Success reports (true, true, result) and error reports (false,
     * false, null), after the throwable text is passed to h.e.
     */
    public static void syncUserInfo(final AccountDepend.UserInfoCallback callback) {
        UserAccountProvider.getInstance().fetchUserInfo(new ProviderCallback<UserInfoResponse>() {
            @Override
            public void onSuccess(UserInfoResponse result) {
                // Saving before the callback lets the callback read the new values from prefs
                // straight away.
                saveUserInfo(result);
                if (callback != null) {
                    callback.onUserInfo(true, true, result);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                h.e("login", "get user info failure:" + throwable);
                if (callback != null) {
                    callback.onUserInfo(false, false, null);
                }
            }
        });
    }

    /**
     * A null response writes nothing; a response without data writes "" for every key.
     */
    public static void saveUserInfo(UserInfoResponse userInfo) {
        if (userInfo == null) {
            return;
        }

        SharedPreferences.Editor editor = PreferenceStore.getUserEditor(AppContext.getInstance());
        editor.putString("name", userInfo.getName());
        editor.putString("avatar", userInfo.getAvatar());
        editor.putString("user_uid", userInfo.getUid());
        editor.putString("location", userInfo.getLocation());
        editor.putString("birthday", userInfo.getBirthday());
        editor.putString("create_time", userInfo.getCreateTime());
        editor.putString("update_time", userInfo.getUpdateTime());
        editor.putString("status", userInfo.getStatus());
        editor.putString("extra", userInfo.getExtra());
        editor.putString("level_id", userInfo.getLevelId());

        editor.putString("course_id", userInfo.getCourseId());
        editor.apply();
    }


    /**
     * Overwrites only name, avatar and location, leaving the uid, ids, times and the other stored
     * keys as they were.
     */
    public static void updateCache(String nickName, String avatar, String location) {
        SharedPreferences.Editor editor = PreferenceStore.getUserEditor(AppContext.getInstance());

        editor.putString("name", nickName);
        editor.putString("avatar", avatar);
        editor.putString("location", location);

        editor.apply();
    }

    /**
     * Each getter falls back to "" when its key was never written or has been cleared.
     */
    public static String getAvatar() {
        return PreferenceStore.getUserPrefs(AppContext.getInstance()).getString("avatar", "");
    }

    public static void setAvatar(String avatar) {
        PreferenceStore.getUserEditor(AppContext.getInstance()).putString("avatar", avatar).apply();
    }

    public static String getName() {
        return PreferenceStore.getUserPrefs(AppContext.getInstance()).getString("name", "");
    }

    public static String getLocation() {
        return PreferenceStore.getUserPrefs(AppContext.getInstance()).getString("location", "");
    }

    /**
     * Removes every profile key, plus unit_id, which saveUserInfo never writes; keys outside this
     * list, such as user_need_show_present, survive.
     */
    public static void clearSession() {
        SharedPreferences.Editor editor = PreferenceStore.getUserEditor(AppContext.getInstance());
        editor.remove("name");
        editor.remove("avatar");
        editor.remove("location");
        editor.remove("user_uid");
        editor.remove("birthday");
        editor.remove("create_time");
        editor.remove("update_time");
        editor.remove("status");
        editor.remove("extra");
        editor.remove("level_id");
        editor.remove("course_id");
        editor.remove("unit_id");
        editor.apply();
    }

    /**
     * Empties the whole user preferences file, including flags that clearSession keeps.
     */
    public static void clearAll() {
        SharedPreferences.Editor editor = PreferenceStore.getUserEditor(AppContext.getInstance()).clear();
        editor.apply();
    }
}
