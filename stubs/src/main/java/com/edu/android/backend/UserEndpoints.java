/*
 * Serves the caller's profile from call.user, where absent or JSON-null fields read as "", and
 * updates its name, location and avatar; each uploaded avatar is kept in memory as uid-n.jpg and
 * routed at its own URL.
 */
package com.edu.android.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The user endpoints of the backend stand-in: the signed-in user's profile (get_info), its update
 * with an optional avatar upload (post_info, err_no 101 for a nickname with a sensitive word) and
 * the uploaded avatars themselves.
 */
class UserEndpoints {
    private static final String AVATAR_PATH = "/ey/user/v1/avatar/";
    private static final String[] PROFILE = {"uid", "name", "avatar", "birthday", "level_id", "course_id",
            "location", "status", "create_time", "update_time", "extra"};

    private final BackendServer server;
    private final Map<String, byte[]> avatars = new HashMap<>();

    UserEndpoints(BackendServer server) {
        this.server = server;
        server.route("GET", "/ey/user/v1/get_info", true, this::getInfo);
        server.route("POST", "/ey/user/v1/post_info", true, this::postInfo);
    }

    private Object getInfo(BackendServer.Call call) {
        Map<String, String> data = new HashMap<>();
        for (String key : PROFILE) {
            JsonElement value = call.user.get(key);
            data.put(key, value == null || value.isJsonNull() ? "" : value.getAsString());
        }
        return data;
    }

    private Object postInfo(BackendServer.Call call) throws BackendServer.ApiError {
        String name = call.param("name");
        if (name != null) {
            for (JsonElement word : server.state.getAsJsonArray("sensitive_words")) {
                if (name.contains(word.getAsString())) {
                    throw new BackendServer.ApiError(101, "昵称包含敏感词");
                }
            }
        }
        JsonObject user = call.user;
        if (name != null) {
            user.addProperty("name", name);
        }
        if (call.param("location") != null) {
            user.addProperty("location", call.param("location"));
        }
        byte[] avatar = call.files.get("avatar");
        if (avatar != null) {
            String file = user.get("uid").getAsString() + "-" + (avatars.size() + 1) + ".jpg";
            avatars.put(file, avatar);
            user.addProperty("avatar", server.url() + AVATAR_PATH + file);
            server.route("GET", AVATAR_PATH + file, false, c -> new BackendServer.Raw("image/jpeg", avatars.get(file)));
        }
        user.addProperty("update_time", String.valueOf(System.currentTimeMillis() / 1000));
        Map<String, String> data = new HashMap<>();
        data.put("avatar", user.get("avatar").getAsString());
        return data;
    }
}
