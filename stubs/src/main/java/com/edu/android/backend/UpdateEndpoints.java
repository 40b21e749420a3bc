package com.edu.android.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app-update and settings endpoints of the backend stand-in, seeded from "update" and
 * "settings" in backend/seed.json:
 * GET /ey/update/v1/check?version_code=&channel=&device_id= answers whether a version newer than
 * the caller's exists ("latest"), forced for the version codes in "force_version_codes", with the
 * url of its APK; GET /ey/update/v1/apk/&lt;version_code&gt;.apk serves that APK's bytes
 * ("apk_size" of them; a Range header and {@link BackendServer#cutNext} apply);
 * GET /ey/settings/v1/get_settings answers the stored settings ("default" and "app").
 */
class UpdateEndpoints {
    private static final String APK_PATH = "/ey/update/v1/apk/";

    private final BackendServer server;
    private final JsonObject latest;
    private final byte[] apk;

    UpdateEndpoints(BackendServer server) {
        this.server = server;
        JsonObject update = server.state.getAsJsonObject("update");
        latest = update.getAsJsonObject("latest");
        apk = new byte[latest.get("apk_size").getAsInt()];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 31 + 7);
        }
        server.route("GET", "/ey/update/v1/check", false, this::check);
        server.route("GET", APK_PATH + latest.get("version_code").getAsInt() + ".apk", false,
                call -> new BackendServer.Raw("application/vnd.android.package-archive", apk));
        server.route("GET", "/ey/settings/v1/get_settings", false, call -> server.state.get("settings"));
    }

    private Object check(BackendServer.Call call) throws BackendServer.ApiError {
        int versionCode;
        try {
            versionCode = Integer.parseInt(call.param("version_code"));
        } catch (RuntimeException e) {
            throw new BackendServer.ApiError(2, "version_code missing");
        }
        int latestCode = latest.get("version_code").getAsInt();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("has_new", versionCode < latestCode);
        if (versionCode < latestCode) {
            boolean force = false;
            for (JsonElement code : server.state.getAsJsonObject("update").getAsJsonArray("force_version_codes")) {
                force |= code.getAsInt() == versionCode;
            }
            data.put("force", force);
            data.put("version_code", latestCode);
            data.put("version_name", latest.get("version_name").getAsString());
            data.put("whats_new", latest.get("whats_new").getAsString());
            data.put("apk_url", server.url() + APK_PATH + latestCode + ".apk");
        }
        return data;
    }
}
