package com.edu.android.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The home screen's endpoints of the backend stand-in, from the seed's "lecture_catalog" (level
 * groups with their textbooks, each course's units and lectures, the teachers, the gift message)
 * and "lecture_users" (per user id: jewel balance, lectures bought, progress as [studied, oral
 * practice, homework]). The lecture list of a unit, or of the current unit (the first of the
 * session's course and level) when none is given; err_no 2002 when no course is chosen or it is
 * offline. The level groups, a course's units, the course update (stored on the user, or for the
 * visitors while the server runs), the balance, try_to_purchase and purchase (the price comes off
 * the stored balance, and the lecture stays bought) and the gift message. The visitor calls
 * (lists, course update) need no session. The images at /media/name.
 */
class LectureEndpoints {
    private final BackendServer server;
    private final JsonObject catalog;
    /** The course and level the visitors chose last. */
    private final JsonObject visitor = new JsonObject();

    LectureEndpoints(BackendServer server) {
        this.server = server;
        catalog = server.state.getAsJsonObject("lecture_catalog");
        server.route("GET", "/ey/lecture/v1/list", false, this::lectureList);
        server.route("GET", "/ey/lecture/v1/group/info", false, this::levelGroups);
        server.route("GET", "/ey/lecture/v1/unit/list", false, this::unitList);
        server.route("POST", "/ey/lecture/v1/course/update", false, this::courseUpdate);
        server.route("GET", "/ey/mall/mobile/v1/balance/get/", true, this::balance);
        server.route("POST", "/data-edu/product/try_to_purchase/", true, this::tryPurchase);
        server.route("POST", "/data-edu/product/purchase/", true, this::purchase);
        server.route("GET", "/ey/money/v1/get_gift_message", true, call -> catalog.get("gift_message"));
        for (String image : new String[]{"teacher.png", "textbook.png", "unit.png"}) {
            byte[] bytes = BackendServer.resource("media/" + image);
            server.route("GET", "/media/" + image, false, call -> new BackendServer.Raw("image/png", bytes));
        }
    }

    private String media(JsonObject item, String key) {
        return server.url() + "/media/" + item.get(key).getAsString();
    }

    /** The session's chosen course and level: the user's, or the visitors'. */
    private JsonObject chooser(BackendServer.Call call) {
        return call.user != null ? call.user : visitor;
    }

    private JsonObject course(String courseId, String levelId) {
        for (JsonElement element : catalog.getAsJsonArray("courses")) {
            JsonObject course = element.getAsJsonObject();
            if (course.get("course_id").getAsString().equals(courseId) && course.get("level_id").getAsString().equals(levelId)) {
                return course;
            }
        }
        return null;
    }

    /** The user's record in "lecture_users" (made empty for a user the seed has none for). */
    private JsonObject account(BackendServer.Call call) {
        JsonObject users = server.state.getAsJsonObject("lecture_users");
        String id = call.user.get("user_id").getAsString();
        if (!users.has(id)) {
            JsonObject record = new JsonObject();
            record.addProperty("balance", 0);
            record.addProperty("is_new_user", true);
            record.add("purchased", new JsonArray());
            record.add("progress", new JsonObject());
            users.add(id, record);
        }
        return users.getAsJsonObject(id);
    }

    private Object lectureList(BackendServer.Call call) throws BackendServer.ApiError {
        String unitId = call.param("unit_id");
        JsonObject course = null;
        JsonObject unit = null;
        if (unitId == null || unitId.isEmpty() || unitId.equals("0")) {
            JsonObject chooser = chooser(call);
            if (chooser.has("course_id") && chooser.has("level_id")) {
                course = course(chooser.get("course_id").getAsString(), chooser.get("level_id").getAsString());
            }
            if (course != null) {
                unit = course.getAsJsonArray("units").get(0).getAsJsonObject();
            }
        } else {
            for (JsonElement element : catalog.getAsJsonArray("courses")) {
                for (JsonElement candidate : element.getAsJsonObject().getAsJsonArray("units")) {
                    if (candidate.getAsJsonObject().get("unit_id").getAsString().equals(unitId)) {
                        course = element.getAsJsonObject();
                        unit = candidate.getAsJsonObject();
                    }
                }
            }
        }
        if (unit == null || (course.has("offline") && course.get("offline").getAsBoolean())) {
            throw new BackendServer.ApiError(2002, "未选择课程");
        }
        JsonObject account = call.user == null ? null : account(call);
        List<Object> lectures = new ArrayList<>();
        for (JsonElement id : unit.getAsJsonArray("lectures")) {
            JsonObject lecture = catalog.getAsJsonObject("lectures").getAsJsonObject(id.getAsString());
            String teacherId = lecture.get("teacher_id").getAsString();
            JsonObject teacher = catalog.getAsJsonObject("teachers").getAsJsonObject(teacherId);
            Map<String, Object> teacherInfo = new LinkedHashMap<>();
            teacherInfo.put("teacher_id", Long.parseLong(teacherId));
            for (String key : new String[]{"name", "nationality", "gender", "national_flag", "description"}) {
                teacherInfo.put(key, teacher.get(key));
            }
            teacherInfo.put("avatar_url", media(teacher, "avatar_url"));
            int[] progress = progress(account, id.getAsString());
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("has_studied", progress[0]);
            status.put("has_oral_practiced", progress[1]);
            status.put("has_homework_done", progress[2]);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("lecture_id", id.getAsLong());
            info.put("title", lecture.get("title").getAsString());
            info.put("lecture_name", lecture.get("lecture_name").getAsString());
            info.put("unit_title", unit.get("unit_title").getAsString());
            info.put("level_title", course.get("level_name").getAsString());
            info.put("price", lecture.get("price").getAsInt());
            info.put("purchase_status", account != null && account.getAsJsonArray("purchased").contains(id) ? 1 : 0);
            info.put("complete_status", status);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("teacher_info", teacherInfo);
            item.put("lecture_info", info);
            item.put("slides", new ArrayList<>());
            lectures.add(item);
        }
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("course_title", course.get("course_name").getAsString());
        meta.put("level_title", course.get("level_name").getAsString());
        meta.put("unit_title", unit.get("unit_title").getAsString());
        meta.put("unit_number", unit.get("unit_number").getAsInt());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("unit_meta", meta);
        data.put("level", course.get("level_id").getAsString());
        data.put("level_title", course.get("level_name").getAsString());
        data.put("lecture_list", lectures);
        return data;
    }

    /** [studied, oral practice, homework] of a lecture, each 0 or 1; all 0 for a visitor. */
    private static int[] progress(JsonObject account, String lectureId) {
        int[] flags = new int[3];
        if (account != null && account.getAsJsonObject("progress").has(lectureId)) {
            JsonArray stored = account.getAsJsonObject("progress").getAsJsonArray(lectureId);
            for (int i = 0; i < 3; i++) {
                flags[i] = stored.get(i).getAsInt();
            }
        }
        return flags;
    }

    /** Sets a lecture's flag (0 studied, 1 oral practice, 2 homework) to 1 in a user's record of "lecture_users". */
    static void markDone(JsonObject account, String lectureId, int flag) {
        JsonObject progress = account.getAsJsonObject("progress");
        if (!progress.has(lectureId)) {
            JsonArray flags = new JsonArray();
            for (int i = 0; i < 3; i++) {
                flags.add(0);
            }
            progress.add(lectureId, flags);
        }
        progress.getAsJsonArray(lectureId).set(flag, new JsonPrimitive(1));
    }

    private Object levelGroups(BackendServer.Call call) {
        JsonObject chooser = chooser(call);
        String courseId = chooser.has("course_id") ? chooser.get("course_id").getAsString() : "";
        String levelId = chooser.has("level_id") ? chooser.get("level_id").getAsString() : "";
        String groupId = "";
        for (JsonElement group : catalog.getAsJsonArray("groups")) {
            for (JsonElement textbook : group.getAsJsonObject().getAsJsonArray("level_infos")) {
                JsonObject book = textbook.getAsJsonObject();
                if (book.get("course_id").getAsString().equals(courseId) && book.get("level_id").getAsString().equals(levelId)) {
                    groupId = group.getAsJsonObject().getAsJsonObject("group_meta").get("group_id").getAsString();
                }
            }
        }
        JsonArray groups = catalog.getAsJsonArray("groups").deepCopy();
        for (JsonElement group : groups) {
            for (JsonElement textbook : group.getAsJsonObject().getAsJsonArray("level_infos")) {
                textbook.getAsJsonObject().addProperty("cover_url", media(textbook.getAsJsonObject(), "cover_url"));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("current_course_id", courseId);
        data.put("current_group_id", groupId);
        data.put("current_level_id", levelId);
        data.put("groups", groups);
        return data;
    }

    private Object unitList(BackendServer.Call call) throws BackendServer.ApiError {
        JsonObject course = course(call.param("course_id"), call.param("level_id"));
        if (course == null) {
            throw new BackendServer.ApiError(2, "no such course");
        }
        JsonObject account = call.user == null ? null : account(call);
        List<Object> units = new ArrayList<>();
        for (JsonElement element : course.getAsJsonArray("units")) {
            JsonObject unit = element.getAsJsonObject();
            int finished = 0;
            for (JsonElement id : unit.getAsJsonArray("lectures")) {
                int[] progress = progress(account, id.getAsString());
                finished += progress[0] + progress[1] + progress[2] == 3 ? 1 : 0;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("unit_id", unit.get("unit_id").getAsString());
            item.put("unit_name", unit.get("unit_title").getAsString() + " " + unit.get("unit_name").getAsString());
            item.put("background_url", media(unit, "background_url"));
            item.put("finished_count", finished);
            item.put("total_count", unit.getAsJsonArray("lectures").size());
            units.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("unit_list", units);
        data.put("level_id", course.get("level_id").getAsLong());
        data.put("course_id", course.get("course_id").getAsLong());
        data.put("course_name", course.get("course_name").getAsString());
        data.put("level_name", course.get("level_name").getAsString());
        return data;
    }

    private Object courseUpdate(BackendServer.Call call) throws BackendServer.ApiError {
        if (course(call.param("course_id"), call.param("level_id")) == null) {
            throw new BackendServer.ApiError(2, "no such course");
        }
        JsonObject chooser = chooser(call);
        chooser.addProperty("course_id", call.param("course_id"));
        chooser.addProperty("level_id", call.param("level_id"));
        return new LinkedHashMap<>();
    }

    private Object balance(BackendServer.Call call) {
        JsonObject account = account(call);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("balance", account.get("balance").getAsLong());
        data.put("is_new_user", account.get("is_new_user").getAsBoolean());
        data.put("extra", "");
        return data;
    }

    private JsonObject lecture(BackendServer.Call call) throws BackendServer.ApiError {
        JsonObject lecture = catalog.getAsJsonObject("lectures").getAsJsonObject(String.valueOf(call.param("lesson_id")));
        if (lecture == null || !lecture.get("teacher_id").getAsString().equals(call.param("teacher_id"))) {
            throw new BackendServer.ApiError(2, "no such lecture");
        }
        return lecture;
    }

    private Object tryPurchase(BackendServer.Call call) throws BackendServer.ApiError {
        int price = lecture(call).get("price").getAsInt();
        JsonObject account = account(call);
        int balance = account.get("balance").getAsInt();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("lesson_price", price);
        data.put("lesson_purchased", account.getAsJsonArray("purchased").contains(new JsonPrimitive(call.param("lesson_id"))));
        data.put("user_balance", balance);
        data.put("user_affordable", balance >= price);
        return data;
    }

    private Object purchase(BackendServer.Call call) throws BackendServer.ApiError {
        int price = lecture(call).get("price").getAsInt();
        JsonObject account = account(call);
        JsonArray purchased = account.getAsJsonArray("purchased");
        JsonPrimitive id = new JsonPrimitive(call.param("lesson_id"));
        Map<String, Object> data = new LinkedHashMap<>();
        if (!purchased.contains(id)) {
            int balance = account.get("balance").getAsInt();
            if (balance < price) {
                data.put("purchase_status", 0);
                data.put("purchase_tips", "宝石不足");
                return data;
            }
            account.addProperty("balance", balance - price);
            purchased.add(id);
        }
        data.put("purchase_status", 1);
        data.put("purchase_tips", "购买成功");
        return data;
    }
}
