package com.edu.android.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The effect platform of the backend stand-in, at /effect/api, answering in the platform's own
 * JSON (no envelope): the update check of a panel's channel (GET checkUpdate?panel=&version=,
 * {"updated"}), the channel (GET channel?panel=, {"version", "effects": [{"effect_id", "name",
 * "file_url": {"url_list"}}]}) and each effect's zip on two mirrors (/effect/cdn1/, /effect/cdn2/),
 * zipped from the files of backend/seed.json's "effects".
 */
class EffectEndpoints {
    private static final String[] MIRRORS = {"/effect/cdn1/", "/effect/cdn2/"};

    private final BackendServer server;
    private final JsonObject panels;

    EffectEndpoints(BackendServer server) {
        this.server = server;
        this.panels = server.state.getAsJsonObject("effects");
        server.route("GET", "/effect/api/checkUpdate", false, this::checkUpdate);
        server.route("GET", "/effect/api/channel", false, this::channel);
        for (Map.Entry<String, JsonElement> panel : panels.entrySet()) {
            for (JsonElement effect : panel.getValue().getAsJsonObject().getAsJsonArray("effects")) {
                final byte[] zip = zip(effect.getAsJsonObject().getAsJsonObject("files"));
                for (String mirror : MIRRORS) {
                    server.route("GET", mirror + effect.getAsJsonObject().get("effect_id").getAsString() + ".zip", false,
                            call -> new BackendServer.Raw("application/zip", zip));
                }
            }
        }
    }

    private JsonObject panel(BackendServer.Call call) throws BackendServer.ApiError {
        JsonElement panel = call.param("panel") == null ? null : panels.get(call.param("panel"));
        if (panel == null) {
            throw new BackendServer.ApiError(2, "no such panel");
        }
        return panel.getAsJsonObject();
    }

    private Object checkUpdate(BackendServer.Call call) throws BackendServer.ApiError {
        JsonObject answer = new JsonObject();
        answer.addProperty("updated", !panel(call).get("version").getAsString().equals(call.param("version")));
        return json(answer);
    }

    private Object channel(BackendServer.Call call) throws BackendServer.ApiError {
        JsonObject panel = panel(call);
        JsonArray effects = new JsonArray();
        for (JsonElement seeded : panel.getAsJsonArray("effects")) {
            JsonObject effect = new JsonObject();
            String id = seeded.getAsJsonObject().get("effect_id").getAsString();
            effect.addProperty("effect_id", id);
            effect.add("name", seeded.getAsJsonObject().get("name"));
            JsonArray urls = new JsonArray();
            for (String mirror : MIRRORS) {
                urls.add(server.url() + mirror + id + ".zip");
            }
            JsonObject fileUrl = new JsonObject();
            fileUrl.add("url_list", urls);
            effect.add("file_url", fileUrl);
            effects.add(effect);
        }
        JsonObject answer = new JsonObject();
        answer.add("version", panel.get("version"));
        answer.add("effects", effects);
        return json(answer);
    }

    private static BackendServer.Raw json(JsonObject answer) {
        return new BackendServer.Raw("application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] zip(JsonObject files) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, JsonElement> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
