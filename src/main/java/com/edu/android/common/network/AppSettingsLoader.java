/*
 * Points the shared ConfigManager at ApiHost.configUrl and attaches a listener, then saves fetched
 * config into the settings SharedPreferences. loadSettings only wires things up; a fetch starts
 * from refreshSettings, and its onConfigLoaded result goes to saveSettings. saveSettings copies
 * the fields of the "aikid_basic_config" object under the same key names. onError changes nothing.
 */
package com.edu.android.common.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.edu.android.common.app.AppContext;
import com.edu.android.common.config.ApiHost;
import com.edu.android.common.prefs.PreferenceStore;
import com.edu.android.config.ConfigFetcher;
import com.edu.android.config.ConfigManager;

import org.json.JSONObject;

public class AppSettingsLoader {
    public static void loadSettings(Context context) {
        ConfigManager.getInstance().setUrl(ApiHost.configUrl);
        ConfigManager.getInstance().setListener(new ConfigManager.ConfigListener() {
            @Override
            public void onConfigLoaded(ConfigFetcher.ConfigData data) {
                saveSettings(data);
            }

            @Override
            public void onError(int code) {
            }
        });
    }

    public static void refreshSettings() {
        // Takes its context from AppContext.getInstance(), so callers pass none.
        ConfigManager.getInstance().fetch(AppContext.getInstance());
    }


    private static void saveSettings(ConfigFetcher.ConfigData data) {
        // The editor is taken before any checks and applied at the end in every case, so a null
        // data, or a config without the basic object, applies an editor with no changes.
        SharedPreferences.Editor editor = PreferenceStore.getSettingEditor(AppContext.getInstance());
        if (data != null) {
            if (data.appConfig != null) {
                com.bytedance.common.utility.h.b("setting", "saveUser..mAppSetting=" + data.appConfig.toString());
                if (data.appConfig.has("aikid_basic_config")) {
                    JSONObject basicJsonObject = data.appConfig.optJSONObject("aikid_basic_config");
                    // optString without a fallback returns an empty string for a missing key, so
                    // these three fields are stored as "" when the server leaves them out.
                    String app_intro_video = basicJsonObject.optString("app_intro_video");
                    String class_guide_video = basicJsonObject.optString("class_guide_video");
                    String watching_version = basicJsonObject.optString("watching_version");
                    // These fallbacks decide what the app reads when the server omits a field. For
                    // example, a payload without "web_image_intercept" stores "1", and one without
                    // "app_monitorlog_switch" stores "0".
                    String app_monitorlog_switch = basicJsonObject.optString("app_monitorlog_switch", "0");
                    String app_protocal_state = basicJsonObject.optString("app_protocal_state", "0");
                    String app_visitor_name = basicJsonObject.optString("app_visitor_name", "未登录");
                    String app_mine_tips_1 = basicJsonObject.optString("app_mine_tips_1", "快来登录吧！");
                    String app_mine_tips_2 = basicJsonObject.optString("app_mine_tips_2", "新用户还送课时哦");
                    String app_intro_text = basicJsonObject.optString("app_intro_text", "");
                    String web_image_intercept = basicJsonObject.optString("web_image_intercept", "1");


                    editor.putString("app_intro_video", app_intro_video);
                    editor.putString("class_guide_video", class_guide_video);
                    editor.putString("watching_version", watching_version);
                    editor.putString("app_monitorlog_switch", app_monitorlog_switch);
                    editor.putString("app_protocal_state", app_protocal_state);
                    editor.putString("app_intro_text", app_intro_text);
                    editor.putString("web_image_intercept", web_image_intercept);
                    editor.putString("app_visitor_name", app_visitor_name);
                    editor.putString("app_mine_tips_1", app_mine_tips_1);
                    editor.putString("app_mine_tips_2", app_mine_tips_2);
                }
            }

            if (data.defaultConfig != null) {
                // defaultConfig is only passed to the utility call; nothing from it is written to
                // the editor.
                com.bytedance.common.utility.h.b("setting", "saveUser..mUserSetting=" + data.defaultConfig.toString());
            }
        }
        editor.apply();
    }

}
