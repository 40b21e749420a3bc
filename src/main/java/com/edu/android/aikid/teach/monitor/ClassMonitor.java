/*
 * Tags lesson monitoring events with the current lesson id, user id and class id. The two ids live
 * in static fields shared by all callers; they are null until setLessonId and setClassId run, and
 * clear sets them to empty strings. Most methods build a JSON event with eventName, state, message
 * and optional params and pass the object to f.a under ClassMonitor and its text to h.b under
 * classMonitor. reportLessonResult instead hands the result to LessonEventReporter.
 */
package com.edu.android.aikid.teach.monitor;

import com.bytedance.a.a.a.f;
import com.bytedance.common.utility.h;
import com.edu.android.aikid.teach.models.command.LessonEventReporter;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.prefs.PreferenceStore;
import com.edu.android.util.JsonBuilder;

import org.json.JSONObject;

public class ClassMonitor {
    static String lessonId;
    static String classId;

    public static void setLessonId(String lessonId) {
        ClassMonitor.lessonId = lessonId;
    }

    public static void setClassId(String classId) {
        ClassMonitor.classId = classId;
    }

    public static String getClassId() {
        return classId;
    }

    public static void clear() {
        lessonId = "";
        classId = "";
    }

    public static String getUserId() {

        // The id is read as a long and turned into text, so with no stored id the result is "0".
        return "" + PreferenceStore.getUserPrefs(AppContext.getInstance()).getLong("user_id", 0);
    }


    /**
     * Unlike the other reporters, this one adds the three ids to an object the caller built,
     * changing that object.
     */
    public static void reportEvent(JSONObject jsonObject) {
        try {
            if (jsonObject != null) {
                // While an id is still null, org.json's put removes that key instead of storing
                // it, so a report made before the setters run lacks it.
                jsonObject.put("lessonId", lessonId);
                jsonObject.put("userId", getUserId());
                jsonObject.put("classId", classId);
            }

            f.a("ClassMonitor", jsonObject);
            h.b("classMonitor", jsonObject.toString());

        } catch (Exception e) {
        }
    }

    public static void reportLessonResult(boolean isSuccess, String reason, long commandId) {
        // Only the command id, success flag and reason are passed on; the stored lesson and class
        // ids are not added.
        LessonEventReporter.finishById(commandId, isSuccess, reason);
    }


    public static void reportPageStatus(String pageType) {
        // Page status events always carry state normal and message success, with the page type
        // under params.pageStatus.
        JSONObject jsonObject = new JsonBuilder().put("eventName", "pageStatus")
                .put("state", "normal")
                .put("params", new JsonBuilder().put("pageStatus", pageType).build())
                .put("lessonId", lessonId)
                .put("userId", getUserId())
                .put("classId", classId)
                .put("message", "success")
                .build();

        f.a("ClassMonitor", jsonObject);
        h.b("classMonitor", jsonObject.toString());
    }


    public static void reportLessonStart(boolean isSuccess, int error, String errMessage) {

        JsonBuilder monitorEvent = new JsonBuilder()
                .put("eventName", "lessonStart")
                .put("lessonId", lessonId)
                .put("userId", getUserId())
                .put("classId", classId);

        // On success the event gets state normal and message success; on failure it gets state
        // error, the given message and the error code under params.errNo.
        if (isSuccess) {
            monitorEvent.put("state", "normal")
                    .put("message", "success");
        } else {
            monitorEvent.put("state", "error")
                    .put("message", errMessage)
                    .put("params", new JsonBuilder().put("errNo", error).build());
        }

        f.a("ClassMonitor", monitorEvent.build());
        h.b("classMonitor", monitorEvent.build().toString());

    }


    public static void reportOpenClassError(String errorType, String errMessage) {


        // This event always carries state error, with the error type under params.errType.
        JsonBuilder monitorEvent = new JsonBuilder()
                .put("eventName", "openClassErrorDialog")
                .put("lessonId", lessonId)
                .put("userId", getUserId())
                .put("classId", classId)
                .put("message", errMessage)
                .put("state", "error")
                .put("params", new JsonBuilder().put("errType", errorType).build());

        f.a("ClassMonitor", monitorEvent.build());
        h.b("classMonitor", monitorEvent.build().toString());


    }


    public static void reportClassFinish(boolean isSuccess, int error, String errMessage) {

        JsonBuilder monitorEvent = new JsonBuilder()
                .put("eventName", "finishClass")
                .put("lessonId", lessonId)
                .put("userId", getUserId())
                .put("classId", classId);


        // Same success and error shape as reportLessonStart, with the error code under
        // params.errNo.
        if (isSuccess) {
            monitorEvent.put("state", "normal")
                    .put("message", "success");
        } else {

            monitorEvent.put("state", "error")
                    .put("message", errMessage)
                    .put("params", new JsonBuilder().put("errNo", error).build());
        }

        f.a("ClassMonitor", monitorEvent.build());
        h.b("classMonitor", monitorEvent.build().toString());

    }


    public static void reportNewInstruction(String instructName, String data) {

        // instructName sits at the top level, the instruction data goes under params.data, and the
        // state is always normal.
        JsonBuilder monitorEvent = new JsonBuilder()
                .put("eventName", "receiveNewInstruction")
                .put("lessonId", lessonId)
                .put("userId", getUserId())
                .put("classId", classId)
                .put("state", "normal")
                .put("message", "success")
                .put("instructName", instructName)
                .put("params", new JsonBuilder().put("data", data).build());


        f.a("ClassMonitor", monitorEvent.build());
        h.b("classMonitor", monitorEvent.build().toString());

    }

}
