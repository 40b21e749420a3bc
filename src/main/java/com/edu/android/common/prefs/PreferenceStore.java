/*
 * Hands out process-wide cached SharedPreferences, one per private file name, plus a shared Editor
 * for every file except project_mode. Each getter creates its instance on the first call, using
 * the Context it receives, and returns that same object afterwards, ignoring later contexts. Each
 * editor getter is built on the matching preferences getter.
 */
package com.edu.android.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferenceStore {

    /**
     * These static caches last as long as the process, and a null field means the file has not
     * been loaded yet.
     */
    private static SharedPreferences appSp;
    private static Editor appEditor;
    private static SharedPreferences projectMode;
    private static SharedPreferences guideSp;
    private static Editor guideEditor;
    private static SharedPreferences settingSp;
    private static Editor settingEditor;
    private static SharedPreferences visitorSp;
    private static Editor visitorEditor;
    private static SharedPreferences userSp;
    private static Editor userEditor;
    private static SharedPreferences statsSp;
    private static Editor statsEditor;

    /**
     * The first Context passed decides which app's file is opened. MODE_PRIVATE keeps the file
     * readable only by this app.
     */
    public static SharedPreferences getAppPrefs(Context context) {
        if (appSp == null) {
            appSp = context.getSharedPreferences("app_sp", Context.MODE_PRIVATE);
        }
        return appSp;
    }

    public static SharedPreferences getProjectModePrefs(Context context) {
        if (projectMode == null) {
            projectMode = context.getSharedPreferences("project_mode", Context.MODE_PRIVATE);
        }
        return projectMode;
    }

    /**
     * One Editor serves every caller, so puts left pending by one caller are saved by the next
     * apply or commit from anyone.
     */
    public static Editor getAppEditor(Context context) {
        if (appEditor == null) {
            appEditor = getAppPrefs(context).edit();
        }
        return appEditor;
    }

    public static SharedPreferences getGuidePrefs(Context context) {
        if (guideSp == null) {
            guideSp = context.getSharedPreferences("guide_sp", Context.MODE_PRIVATE);
        }
        return guideSp;
    }

    public static Editor getGuideEditor(Context context) {
        if (guideEditor == null) {
            guideEditor = getGuidePrefs(context).edit();
        }
        return guideEditor;
    }

    public static SharedPreferences getSettingPrefs(Context context) {
        if (settingSp == null) {
            settingSp = context.getSharedPreferences("setting_sp", Context.MODE_PRIVATE);
        }
        return settingSp;
    }

    public static Editor getSettingEditor(Context context) {
        if (settingEditor == null) {
            settingEditor = getSettingPrefs(context).edit();
        }
        return settingEditor;
    }

    public static SharedPreferences getVisitorPrefs(Context context) {
        if (visitorSp == null) {
            visitorSp = context.getSharedPreferences("visitor_sp", Context.MODE_PRIVATE);
        }
        return visitorSp;
    }

    public static Editor getVisitorEditor(Context context) {
        if (visitorEditor == null) {
            visitorEditor = getVisitorPrefs(context).edit();
        }
        return visitorEditor;
    }

    public static SharedPreferences getUserPrefs(Context context) {
        if (userSp == null) {
            userSp = context.getSharedPreferences("user_sp", Context.MODE_PRIVATE);
        }
        return userSp;
    }

    public static Editor getUserEditor(Context context) {
        if (userEditor == null) {
            userEditor = getUserPrefs(context).edit();
        }
        return userEditor;
    }

    public static SharedPreferences getStatsPrefs(Context context) {
        if (statsSp == null) {
            statsSp = context.getSharedPreferences("stats_sp", Context.MODE_PRIVATE);
        }
        return statsSp;
    }

    public static Editor getStatsEditor(Context context) {
        if (statsEditor == null) {
            statsEditor = getStatsPrefs(context).edit();
        }
        return statsEditor;
    }

    /**
     * apply saves false to app_sp without blocking the caller, and through the shared editor it
     * also saves any other pending edits.
     */
    public static void resetEntryJewelClick(Context context) {
        getAppEditor(context).putBoolean("entry_jewel_click", false).apply();
    }
}
