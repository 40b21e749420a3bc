package com.edu.android.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The speaking practice's endpoints of the backend stand-in, for the lectures a user bought (any
 * other call, a visitor's too, is err_no 2, as for a lecture the server refuses): the questions of
 * a lecture from the seed's "prepare_questions" (GET /data-edu/prepare/list/?lesson_id=), the score
 * of a recording (POST /data-edu/prepare/v1/score/) and the commit (POST /data-edu/prepare/commit/),
 * which marks the lecture's oral practice done in "lecture_users", so the lecture list shows it.
 * <p>
 * The score reads the uploaded WAV segment (16-bit PCM) and adds its samples to the recording of
 * that question (part_id 0 starts a new one). While the recording holds less than one second of
 * audio and the segment is not the last (stop_record 0), the answer is need_wait 1. Otherwise the
 * level, the RMS of all the recording's samples, gives the stars: 3 from 2000, 2 from 800, 1 from
 * 50, else 0; is_volume_low is 1 below 800; score is level / 30 (at most 100), feedback and
 * gem_count are the stars.
 */
class PrepareEndpoints {
    private final BackendServer server;
    /** Per user, lecture and question: the samples' sum of squares and their count. */
    private final Map<String, double[]> recordings = new HashMap<>();

    PrepareEndpoints(BackendServer server) {
        this.server = server;
        server.route("GET", "/data-edu/prepare/list/", false, this::questions);
        server.route("POST", "/data-edu/prepare/v1/score/", false, this::score);
        server.route("POST", "/data-edu/prepare/commit/", false, this::commit);
    }

    /** The user's record of the lecture's buyers, when the caller bought the lecture. */
    private JsonObject buyer(BackendServer.Call call) throws BackendServer.ApiError {
        String lessonId = call.param("lesson_id");
        JsonObject users = server.state.getAsJsonObject("lecture_users");
        JsonObject account = call.user == null ? null : users.getAsJsonObject(call.user.get("user_id").getAsString());
        if (account == null || !account.getAsJsonArray("purchased").contains(new JsonPrimitive(lessonId))
                || !server.state.getAsJsonObject("prepare_questions").has(lessonId)) {
            throw new BackendServer.ApiError(2, "lecture not purchased");
        }
        return account;
    }

    private String media(String name) {
        return server.url() + "/media/" + name;
    }

    private Object questions(BackendServer.Call call) throws BackendServer.ApiError {
        buyer(call);
        List<Object> list = new ArrayList<>();
        for (JsonElement element : server.state.getAsJsonObject("prepare_questions").getAsJsonArray(call.param("lesson_id"))) {
            JsonObject question = element.getAsJsonObject();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("quiz_id", question.get("quiz_id").getAsLong());
            item.put("desc", question.get("desc").getAsString());
            item.put("audio_url", question.get("audio").getAsString());
            item.put("image_url", media(question.get("image").getAsString()));
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("question_list", list);
        data.put("background_url", media("unit.png"));
        data.put("teacher_pic_url", media("teacher.png"));
        return data;
    }

    private Object score(BackendServer.Call call) throws BackendServer.ApiError {
        buyer(call);
        byte[] wav = call.files.get("audio");
        if (wav == null) {
            throw new BackendServer.ApiError(3, "no audio");
        }
        String key = call.user.get("user_id").getAsString() + "/" + call.param("lesson_id") + "/" + call.param("quiz_id");
        double[] recording = recordings.get(key);
        if (recording == null || "0".equals(call.param("part_id"))) {
            recording = new double[2];
            recordings.put(key, recording);
        }
        int rate = addSamples(wav, recording);
        Map<String, Object> data = new LinkedHashMap<>();
        boolean last = "1".equals(call.param("stop_record"));
        if (recording[1] < rate && !last) {
            data.put("need_wait", 1);
            return data;
        }
        double level = recording[1] == 0 ? 0 : Math.sqrt(recording[0] / recording[1]);
        int stars = level >= 2000 ? 3 : level >= 800 ? 2 : level >= 50 ? 1 : 0;
        data.put("score", (int) Math.min(100, level / 30));
        data.put("feedback", stars);
        data.put("star_count", stars);
        data.put("gem_count", stars);
        data.put("is_volume_low", level < 800 ? 1 : 0);
        data.put("need_wait", 0);
        return data;
    }

    /** Adds a WAV file's 16-bit samples to the recording; the file's sample rate. */
    private static int addSamples(byte[] wav, double[] recording) throws BackendServer.ApiError {
        ByteBuffer in = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 44 || in.getInt(0) != 0x46464952 || in.getInt(8) != 0x45564157) {
            throw new BackendServer.ApiError(3, "not a WAV file");
        }
        int rate = in.getInt(24);
        int at = 12;
        while (at + 8 <= wav.length && in.getInt(at) != 0x61746164) {
            at += 8 + in.getInt(at + 4);
        }
        for (int i = at + 8; i + 1 < wav.length; i += 2) {
            double sample = in.getShort(i);
            recording[0] += sample * sample;
            recording[1]++;
        }
        return rate;
    }

    private Object commit(BackendServer.Call call) throws BackendServer.ApiError {
        LectureEndpoints.markDone(buyer(call), call.param("lesson_id"), 1);
        return new LinkedHashMap<>();
    }
}
