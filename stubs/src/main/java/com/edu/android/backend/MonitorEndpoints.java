package com.edu.android.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The collectors on the stats server (the app's setting "aikid.stats_host"; the launcher and the
 * tests point it here), each keeping what it received in order, the query's common params as the
 * entry's "header" where the body has none. The bodies come gzipped (Content-Encoding: gzip).
 * POST /monitor/collect/ takes the monitor's batches {"data": [entries]} (each entry kept); POST
 * /crash/upload/ a crash log {header, data, ...}. The paths are not in the app's code: the monitor's
 * is the app's config (StatsConfig), the crash upload's is chosen in CrashUtils.
 */
public class MonitorEndpoints {
    private final List<JsonObject> events = new ArrayList<>();
    private final List<JsonObject> crashes = new ArrayList<>();

    MonitorEndpoints(BackendServer server) {
        server.route("POST", "/monitor/collect/", false, call -> {
            for (JsonElement entry : JsonParser.parseString(call.body).getAsJsonObject().getAsJsonArray("data")) {
                keep(events, entry.getAsJsonObject(), call);
            }
            return new HashMap<String, Object>();
        });
        server.route("POST", "/crash/upload/", false, call -> keep(crashes, JsonParser.parseString(call.body).getAsJsonObject(), call));
    }

    private static Object keep(List<JsonObject> into, JsonObject entry, BackendServer.Call call) {
        if (!entry.has("header")) {
            JsonObject header = new JsonObject();
            call.params.forEach(header::addProperty);
            entry.add("header", header);
        }
        synchronized (into) {
            into.add(entry);
        }
        return new HashMap<String, Object>();
    }

    /** The monitor's entries received so far. */
    public List<JsonObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** The monitor's entries of a service received so far. */
    public List<JsonObject> events(String service) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject event : events()) {
            if (event.has("service") && service.equals(event.get("service").getAsString())) {
                found.add(event);
            }
        }
        return found;
    }

    /** The crash logs received so far. */
    public List<JsonObject> crashes() {
        synchronized (crashes) {
            return new ArrayList<>(crashes);
        }
    }
}
