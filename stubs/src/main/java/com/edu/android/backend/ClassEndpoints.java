package com.edu.android.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The live class's endpoints of the backend stand-in. POST /ey/lecture/v1/start (lesson_id,
 * device_id, teacher_id) starts a class of a lecture the user bought (any other call, a visitor's
 * too, or another teacher, is err_no 2): it answers a new class id and the RTMP address of the
 * stand-in's ingest for it, and the frontier pushes the lecture's lesson script from the seed's
 * "lesson_scripts" to the app's websocket channel, as the class's director: one instruction a
 * message (the script's header with that instruction), each at its "push_at" (seconds after the
 * start; the stand-in's own timeline, left out of the message), with a "ppt_domain" that is a path
 * made a URL on this server. Each class is kept in the state's "classes", by
 * class id: class_id, lesson_id, teacher_id, user_id, device_id, rtmp_addr, ended, the playback
 * records the app posts (POST /ey/playback/v1/post: class_id, playback, the text as posted) and
 * the exceptions it reports (POST /ey/lecture/v1/exception: class_id, device_id, node_id,
 * message). POST /ey/lecture/v1/end (lesson_id, device_id, class_id) ends the class and marks the
 * lecture studied in "lecture_users", so the lecture list shows it.
 */
public class ClassEndpoints {
    private final BackendServer server;
    private final JsonObject classes = new JsonObject();
    private long nextClassId = 70001;
    private final ScheduledExecutorService director = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "class-director");
        thread.setDaemon(true);
        return thread;
    });

    ClassEndpoints(BackendServer server) {
        this.server = server;
        server.state.add("classes", classes);
        server.route("POST", "/ey/lecture/v1/start", false, this::start);
        server.route("POST", "/ey/lecture/v1/end", false, this::end);
        server.route("POST", "/ey/lecture/v1/exception", false, this::exception);
        server.route("POST", "/ey/playback/v1/post", false, this::playback);
    }

    private Object start(BackendServer.Call call) throws BackendServer.ApiError {
        String lessonId = call.param("lesson_id");
        JsonObject lecture = server.state.getAsJsonObject("lecture_catalog").getAsJsonObject("lectures").getAsJsonObject(lessonId);
        JsonObject account = call.user == null ? null
                : server.state.getAsJsonObject("lecture_users").getAsJsonObject(call.user.get("user_id").getAsString());
        if (lecture == null || account == null || !account.getAsJsonArray("purchased").contains(new JsonPrimitive(lessonId))
                || !lecture.get("teacher_id").getAsString().equals(call.param("teacher_id"))) {
            throw new BackendServer.ApiError(2, "lecture not purchased");
        }
        String classId = String.valueOf(nextClassId++);
        JsonObject record = new JsonObject();
        record.addProperty("class_id", classId);
        record.addProperty("lesson_id", lessonId);
        record.addProperty("teacher_id", call.param("teacher_id"));
        record.addProperty("user_id", call.user.get("user_id").getAsString());
        record.addProperty("device_id", call.param("device_id"));
        record.addProperty("rtmp_addr", server.live.rtmpUrl(classId));
        record.addProperty("ended", false);
        record.add("exceptions", new JsonArray());
        classes.add(classId, record);
        JsonObject script = server.state.getAsJsonObject("lesson_scripts").getAsJsonObject(lessonId);
        if (script != null) {
            direct(script);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("class_id", classId);
        data.put("rtmp_addr", record.get("rtmp_addr").getAsString());
        return data;
    }

    /** Schedules the frontier's push of each instruction of the script at its time. */
    private void direct(JsonObject script) {
        for (JsonElement element : script.getAsJsonArray("instruction")) {
            JsonObject message = script.deepCopy();
            String domain = message.get("ppt_domain").getAsString();
            if (domain.startsWith("/")) {
                message.addProperty("ppt_domain", server.url() + domain);
            }
            JsonObject instruction = element.getAsJsonObject().deepCopy();
            JsonElement pushAt = instruction.remove("push_at");
            JsonArray only = new JsonArray();
            only.add(instruction);
            message.add("instruction", only);
            String payload = message.toString();
            director.schedule(() -> server.frontier.push(payload),
                    pushAt == null ? 0 : (long) (pushAt.getAsDouble() * 1000), TimeUnit.MILLISECONDS);
        }
    }

    void stop() {
        director.shutdownNow();
    }

    private JsonObject record(BackendServer.Call call) throws BackendServer.ApiError {
        JsonObject record = classes.getAsJsonObject(String.valueOf(call.param("class_id")));
        if (record == null) {
            throw new BackendServer.ApiError(2, "no such class");
        }
        return record;
    }

    private Object end(BackendServer.Call call) throws BackendServer.ApiError {
        JsonObject record = record(call);
        record.addProperty("ended", true);
        LectureEndpoints.markDone(server.state.getAsJsonObject("lecture_users")
                .getAsJsonObject(record.get("user_id").getAsString()), record.get("lesson_id").getAsString(), 0);
        return new LinkedHashMap<>();
    }

    private Object exception(BackendServer.Call call) throws BackendServer.ApiError {
        JsonObject report = new JsonObject();
        report.addProperty("node_id", call.param("node_id"));
        report.addProperty("message", call.param("message"));
        record(call).getAsJsonArray("exceptions").add(report);
        return new LinkedHashMap<>();
    }

    private Object playback(BackendServer.Call call) throws BackendServer.ApiError {
        record(call).addProperty("playback", call.param("playback"));
        return new LinkedHashMap<>();
    }

    /** The class of that id as the stand-in keeps it, or null. */
    public JsonObject get(String classId) {
        synchronized (server) {
            JsonObject record = classes.getAsJsonObject(classId);
            return record == null ? null : record.deepCopy();
        }
    }

    /** The ids of the classes started so far, in order. */
    public List<String> ids() {
        synchronized (server) {
            return new ArrayList<>(classes.keySet());
        }
    }
}
