package com.edu.android.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The feedback endpoints of the backend stand-in, seeded from seed.json's "feedback" ("lists": per
 * app key its feedback in ascending ids, each {id, content, contact, image_url (a path on this
 * server, "" for none), reply, time (s)}; "extra": the note that goes with every list). The paths
 * and fields are this stand-in's (the app names none; they follow what FeedbackSubmitTask sends and
 * reads): GET /ey/feedback/v1/list?appkey=&min_id=&max_id=&count= answers {list, extra}, the
 * feedback with min_id < id (and id < max_id when above 0; the first count when above 0);
 * multipart POST /ey/feedback/v1/submit (appkey, content, contact, image) keeps the feedback under
 * the next id, its picture served at /ey/feedback/v1/image/{id}.jpg, and answers {id}; err_no 2
 * for an empty content. Neither needs a session.
 */
class FeedbackEndpoints {
    private static final String IMAGE_PATH = "/ey/feedback/v1/image/";

    private final BackendServer server;
    private final JsonObject feedback;
    private final Map<String, byte[]> images = new HashMap<>();

    FeedbackEndpoints(BackendServer server) {
        this.server = server;
        feedback = server.state.getAsJsonObject("feedback");
        server.route("GET", "/ey/feedback/v1/list", false, this::list);
        server.route("POST", "/ey/feedback/v1/submit", false, this::submit);
    }

    private JsonArray items(String appKey) {
        JsonObject lists = feedback.getAsJsonObject("lists");
        if (!lists.has(appKey)) {
            lists.add(appKey, new JsonArray());
        }
        return lists.getAsJsonArray(appKey);
    }

    private static long number(BackendServer.Call call, String name) {
        String value = call.param(name);
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    private Object list(BackendServer.Call call) {
        long minId = number(call, "min_id");
        long maxId = number(call, "max_id");
        long count = number(call, "count");
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : items(String.valueOf(call.param("appkey")))) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            long id = item.get("id").getAsLong();
            if (id <= minId || (maxId > 0 && id >= maxId) || (count > 0 && list.size() >= count)) {
                continue;
            }
            String image = item.get("image_url").getAsString();
            item.addProperty("image_url", image.isEmpty() ? "" : server.url() + image);
            list.add(item);
        }
        Map<String, Object> data = new HashMap<>();
        data.put("list", list);
        data.put("extra", feedback.get("extra").getAsString());
        return data;
    }

    private Object submit(BackendServer.Call call) throws BackendServer.ApiError {
        String content = call.param("content");
        if (content == null || content.trim().isEmpty()) {
            throw new BackendServer.ApiError(2, "反馈内容不能为空");
        }
        long id = feedback.get("next_id").getAsLong();
        feedback.addProperty("next_id", id + 1);
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("content", content);
        item.addProperty("contact", call.param("contact") == null ? "" : call.param("contact"));
        item.addProperty("image_url", "");
        byte[] image = call.files.get("image");
        if (image != null) {
            String path = IMAGE_PATH + id + ".jpg";
            images.put(path, image);
            item.addProperty("image_url", path);
            server.route("GET", path, false, c -> new BackendServer.Raw("image/jpeg", images.get(path)));
        }
        item.addProperty("reply", "");
        item.addProperty("time", System.currentTimeMillis() / 1000);
        items(String.valueOf(call.param("appkey"))).add(item);
        Map<String, Object> data = new HashMap<>();
        data.put("id", id);
        return data;
    }
}
