package com.edu.android.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The live class's side of the backend stand-in: the RTMP ingest that the child's stream is pushed
 * to, and the stream log (POST /push/stats/?type=tt_push_stream, a JSON entry {data, room_id,
 * tt_url, uid}, on the stats server that the app's setting "aikid.stats_host" names; the
 * launcher and the tests point it here), kept in order.
 */
public class LiveEndpoints {
    private final RtmpIngest ingest = new RtmpIngest();
    private final List<JsonObject> streamLogs = new ArrayList<>();

    LiveEndpoints(BackendServer server) {
        server.route("POST", "/push/stats/", false, this::streamLog);
    }

    private Object streamLog(BackendServer.Call call) {
        JsonObject entry = JsonParser.parseString(call.body).getAsJsonObject();
        entry.addProperty("type", call.param("type"));
        synchronized (streamLogs) {
            streamLogs.add(entry);
        }
        return new HashMap<String, Object>();
    }

    void start() throws IOException {
        ingest.start();
    }

    void stop() {
        ingest.stop();
    }

    /** The RTMP address of a stream on the ingest (what a class's start hands the app). */
    public String rtmpUrl(String stream) {
        return ingest.url(stream);
    }

    /** How many pushes connected to the ingest so far. */
    public int rtmpConnections() {
        return ingest.connections();
    }

    /** The stream log entries received so far, each with its "type". */
    public List<JsonObject> streamLogs() {
        synchronized (streamLogs) {
            return new ArrayList<>(streamLogs);
        }
    }
}
