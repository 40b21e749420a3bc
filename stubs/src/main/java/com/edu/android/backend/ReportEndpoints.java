package com.edu.android.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The report's endpoints of the backend stand-in, from the seed's "lecture_reports" (by lesson
 * id: "syllabus", "report", "homework", and the recorded class's "replay_vid" and "face_point").
 * Their answers are top-level, the envelope's fields beside the body's, as the app's models
 * (LectureReport, ReportDetail, HomeworkReport) read them.
 * <ul>
 * <li>GET /ey/lecture/v1/syllabus?lesson_id= (no session needed): lecture_info (the catalog's
 * lecture with its "syllabus", [{category, content: [text]}]) and teacher_info.
 * <li>GET /ey/lecture/v1/report?lesson_id=: lecture_info and report {score, comment, cn_comment,
 * points: [{category, contents: [{content, progress}]}], class_id}. When a class of that lecture
 * by this user posted its playback records (ClassEndpoints), the last such class reports: its
 * class_id, the score as the count of the last "total_score" animation it ran, and each point
 * that names a node_id at "100%" if an instruction of that node ran, else "0%". Otherwise the
 * seed's report as it is, with class_id "".
 * <li>GET /data-edu/homework/v1/report/?lesson_id=: completion_degree and user_answer_quiz
 * [{right_answer_times}] from the seed (the homework page posts no answers).
 * <li>GET /ey/playback/v1/get?class_id=: the user's class's posted playback, with the lecture's
 * replay_vid, the ppt_domain of the records' header and the face_point (the ingest records no
 * video); err_no 2 for another user's class or one that posted nothing.
 * </ul>
 * The paths are the app's; a lesson that the catalog does not hold is err_no 2.
 */
class ReportEndpoints {
    private final BackendServer server;

    ReportEndpoints(BackendServer server) {
        this.server = server;
        server.route("GET", "/ey/lecture/v1/syllabus", false, this::syllabus);
        server.route("GET", "/ey/lecture/v1/report", true, this::report);
        server.route("GET", "/data-edu/homework/v1/report/", true, this::homework);
        server.route("GET", "/ey/playback/v1/get", true, this::playback);
    }

    private JsonObject lecture(String lessonId) throws BackendServer.ApiError {
        JsonObject lecture = server.state.getAsJsonObject("lecture_catalog").getAsJsonObject("lectures").getAsJsonObject(lessonId);
        if (lecture == null) {
            throw new BackendServer.ApiError(2, "no such lecture");
        }
        return lecture;
    }

    private JsonObject seed(String lessonId) {
        JsonObject reports = server.state.getAsJsonObject("lecture_reports");
        return reports.has(lessonId) ? reports.getAsJsonObject(lessonId).deepCopy() : new JsonObject();
    }

    private static BackendServer.Raw topLevel(JsonObject body) {
        JsonObject answer = new JsonObject();
        answer.addProperty("err_no", 0);
        answer.addProperty("err_tips", "");
        answer.addProperty("message", "success");
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            answer.add(entry.getKey(), entry.getValue());
        }
        return new BackendServer.Raw("application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject lectureInfo(String lessonId) throws BackendServer.ApiError {
        JsonObject lecture = lecture(lessonId);
        JsonObject info = new JsonObject();
        info.addProperty("lecture_id", Long.parseLong(lessonId));
        info.add("title", lecture.get("title"));
        info.add("lecture_name", lecture.get("lecture_name"));
        return info;
    }

    private Object syllabus(BackendServer.Call call) throws BackendServer.ApiError {
        String lessonId = call.param("lesson_id");
        JsonObject info = lectureInfo(lessonId);
        JsonObject seed = seed(lessonId);
        info.add("syllabus", seed.has("syllabus") ? seed.get("syllabus") : new JsonArray());
        String teacherId = lecture(lessonId).get("teacher_id").getAsString();
        JsonObject teacher = new JsonObject();
        teacher.addProperty("teacher_id", Long.parseLong(teacherId));
        teacher.add("name", server.state.getAsJsonObject("lecture_catalog").getAsJsonObject("teachers")
                .getAsJsonObject(teacherId).get("name"));
        JsonArray teachers = new JsonArray();
        teachers.add(teacher);
        JsonObject body = new JsonObject();
        body.add("lecture_info", info);
        body.add("teacher_info", teachers);
        return topLevel(body);
    }

    /** The last class of the lecture by the caller that posted its records, or null. */
    private JsonObject postedClass(BackendServer.Call call, String lessonId) {
        JsonObject found = null;
        for (String id : server.classes.ids()) {
            JsonObject record = server.classes.get(id);
            if (record.get("lesson_id").getAsString().equals(lessonId) && record.has("playback")
                    && record.get("user_id").getAsString().equals(call.user.get("user_id").getAsString())) {
                found = record;
            }
        }
        return found;
    }

    private Object report(BackendServer.Call call) throws BackendServer.ApiError {
        String lessonId = call.param("lesson_id");
        JsonObject info = lectureInfo(lessonId);
        JsonObject seed = seed(lessonId);
        JsonObject report = seed.has("report") ? seed.getAsJsonObject("report") : new JsonObject();
        if (!report.has("points")) {
            report.add("points", new JsonArray());
        }
        report.addProperty("class_id", "");
        JsonObject posted = postedClass(call, lessonId);
        if (posted != null) {
            report.addProperty("class_id", posted.get("class_id").getAsString());
            JsonArray instructions;
            try {
                instructions = new JsonParser().parse(posted.get("playback").getAsString()).getAsJsonObject().getAsJsonArray("instruction");
            } catch (RuntimeException e) {
                instructions = null;
            }
            if (instructions == null) {
                instructions = new JsonArray();
            }
            java.util.Set<String> nodes = new java.util.HashSet<>();
            for (JsonElement element : instructions) {
                JsonObject instruction = element.getAsJsonObject();
                nodes.add(instruction.get("node_id").getAsString());
                for (JsonElement command : instruction.getAsJsonArray("commands")) {
                    JsonObject data = command.getAsJsonObject().getAsJsonObject("data");
                    if (data != null && data.has("animation_type") && data.get("animation_type").getAsString().equals("total_score")) {
                        report.add("score", data.get("count"));
                    }
                }
            }
            for (JsonElement category : report.getAsJsonArray("points")) {
                for (JsonElement item : category.getAsJsonObject().getAsJsonArray("contents")) {
                    JsonObject content = item.getAsJsonObject();
                    if (content.has("node_id")) {
                        content.addProperty("progress", nodes.contains(content.get("node_id").getAsString()) ? "100%" : "0%");
                    }
                }
            }
        }
        JsonObject body = new JsonObject();
        body.add("lecture_info", info);
        body.add("report", report);
        return topLevel(body);
    }

    private Object homework(BackendServer.Call call) throws BackendServer.ApiError {
        String lessonId = call.param("lesson_id");
        lecture(lessonId);
        JsonObject seed = seed(lessonId);
        JsonObject body = seed.has("homework") ? seed.getAsJsonObject("homework") : new JsonObject();
        if (!body.has("user_answer_quiz")) {
            body.add("user_answer_quiz", new JsonArray());
        }
        return topLevel(body);
    }

    private Object playback(BackendServer.Call call) throws BackendServer.ApiError {
        JsonObject record = server.classes.get(String.valueOf(call.param("class_id")));
        if (record == null || !record.has("playback")
                || !record.get("user_id").getAsString().equals(call.user.get("user_id").getAsString())) {
            throw new BackendServer.ApiError(2, "no playback");
        }
        String playback = record.get("playback").getAsString();
        JsonObject seed = seed(record.get("lesson_id").getAsString());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("playback", playback);
        data.put("vid", seed.has("replay_vid") ? seed.get("replay_vid").getAsString() : "");
        try {
            data.put("ppt_domain", new JsonParser().parse(playback).getAsJsonObject().get("ppt_domain").getAsString());
        } catch (RuntimeException e) {
            data.put("ppt_domain", "");
        }
        data.put("face_point", seed.has("face_point") ? seed.get("face_point") : new JsonArray());
        return data;
    }
}
