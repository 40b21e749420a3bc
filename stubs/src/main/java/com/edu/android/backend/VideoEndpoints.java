package com.edu.android.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The video endpoints of the backend stand-in: the play info of a video id (GET
 * /ey/video/v1/play_info?video_id=, for visitors too) and the media files it points at
 * (/media/name, from backend/media/). The seed's "videos" give each video's duration (seconds)
 * and, per definition ("360p" .. "4k"), its media files, main one first. The play info lists,
 * per definition, the files' URLs on this server, size, MD5 and type (the file's extension).
 * An unknown video id is err_no 2.
 */
class VideoEndpoints {
    private static final String MEDIA_PATH = "/media/";

    private final BackendServer server;
    private final Map<String, byte[]> media = new HashMap<>();

    VideoEndpoints(BackendServer server) {
        this.server = server;
        server.route("GET", "/ey/video/v1/play_info", false, this::playInfo);
        for (Map.Entry<String, JsonElement> video : server.state.getAsJsonObject("videos").entrySet()) {
            for (Map.Entry<String, JsonElement> stream : video.getValue().getAsJsonObject().getAsJsonObject("urls").entrySet()) {
                for (JsonElement file : stream.getValue().getAsJsonArray()) {
                    addMedia(file.getAsString());
                }
            }
        }
    }

    private void addMedia(String name) {
        if (media.containsKey(name)) {
            return;
        }
        media.put(name, BackendServer.resource("media/" + name));
        String type = name.endsWith(".mp4") ? "video/mp4" : "audio/mp4";
        server.route("GET", MEDIA_PATH + name, false, call -> new BackendServer.Raw(type, media.get(name)));
    }

    private Object playInfo(BackendServer.Call call) throws BackendServer.ApiError {
        String vid = call.param("video_id");
        JsonObject videos = server.state.getAsJsonObject("videos");
        if (vid == null || !videos.has(vid)) {
            throw new BackendServer.ApiError(2, "no such video");
        }
        JsonObject video = videos.getAsJsonObject(vid);
        List<Map<String, Object>> streams = new ArrayList<>();
        for (Map.Entry<String, JsonElement> stream : video.getAsJsonObject("urls").entrySet()) {
            JsonArray files = stream.getValue().getAsJsonArray();
            String first = files.get(0).getAsString();
            List<String> urls = new ArrayList<>();
            for (JsonElement file : files) {
                urls.add(server.url() + MEDIA_PATH + file.getAsString());
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("definition", stream.getKey());
            info.put("urls", urls);
            info.put("size", media.get(first).length);
            info.put("file_hash", md5(media.get(first)));
            info.put("vtype", first.substring(first.lastIndexOf('.') + 1));
            streams.add(info);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("video_id", vid);
        data.put("duration", video.get("duration").getAsDouble());
        data.put("video_list", streams);
        return data;
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
