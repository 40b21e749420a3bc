/*
 * Reads the current course, level and unit ids from preferences and checks id strings for
 * validity. The ids come from the user preferences when a non-empty session_key is stored.
 * Otherwise they come from the visitor preferences, under keys prefixed with visitor_. A missing
 * id defaults to "0", which isValidId treats as invalid, so callers can tell an unset id from a
 * real one.
 */
package com.edu.android.common.utils;

import android.text.TextUtils;

import com.edu.android.common.app.AppContext;
import com.edu.android.common.prefs.PreferenceStore;

public class SessionUtils {

    /**
     * True only when every id passes isValidId. With no arguments the loop never runs and the
     * result is true.
     */
    public static boolean areAllValidIds(String... idStr) {
        for (String s : idStr) {
            if (!isValidId(s)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null, "" and "0" are invalid. Any other string, including "00" or non-numeric text, counts
     * as valid.
     */
    public static boolean isValidId(String idStr) {
        return !(TextUtils.equals(idStr, "0") || TextUtils.isEmpty(idStr));
    }

    public static SessionInfo getCurrentIds() {
        AppContext context = AppContext.getInstance();
        String courseId;
        String levelId;
        String unitId;
        // Whether a session key is stored decides which set of ids is read, the signed-in one or
        // the visitor one.
        String sessionKey = PreferenceStore.getUserPrefs(context).getString("session_key", "");
        if (!TextUtils.isEmpty(sessionKey)) {
            courseId = PreferenceStore.getUserPrefs(context).getString("course_id", "0");
            levelId = PreferenceStore.getUserPrefs(context).getString("level_id", "0");
            unitId = PreferenceStore.getUserPrefs(context).getString("unit_id", "0");
        } else {
            courseId = PreferenceStore.getVisitorPrefs(context).getString("visitor_course_id", "0");
            levelId = PreferenceStore.getVisitorPrefs(context).getString("visitor_level_id", "0");
            unitId = PreferenceStore.getVisitorPrefs(context).getString("visitor_unit_id", "0");
        }
        return new SessionInfo(courseId, levelId, unitId);
    }

    public static class SessionInfo {
        private String courseId;
        private String levelId;
        private String unitId;

        /**
         * Leaves all three ids null.
         */
        public SessionInfo() {

        }

        public SessionInfo(String courseId, String levelId, String unitId) {
            this.courseId = courseId;
            this.levelId = levelId;
            this.unitId = unitId;
        }

        public String getCourseId() {
            return courseId;
        }

        public String getLevelId() {
            return levelId;
        }

        public String getUnitId() {
            return unitId;
        }
    }
}
