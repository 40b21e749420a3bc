package com.edu.android.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The web pages of the backend stand-in, plain HTML from backend/pages that talk to the app
 * through its JS bridge (pages/bridge.js, the page's side of it): the jewel card
 * (GET /data-edu/aikid-gem/card/), the class's quiz (GET /falcon/ey_inapp/quiz.html) and a lecture's
 * homework (GET /falcon/ey_inapp/homework-list.html, which tells the app when it is done). The quiz
 * posts each answer through the bridge's app.fetch to POST /data-edu/question/submit/ (path and
 * fields are this stand-in's: the app only looks for "/question/submit/" and reads answer_count,
 * is_right and type), which keeps it ("quiz_answers") and answers it with the question's count
 * of answers so far.
 */
class WebEndpoints {
    private final BackendServer server;

    WebEndpoints(BackendServer server) {
        this.server = server;
        page("/falcon/static/bridge.js", "bridge.js", "application/javascript");
        page("/data-edu/aikid-gem/card/", "jewel-card.html", "text/html; charset=utf-8");
        page("/falcon/ey_inapp/quiz.html", "quiz.html", "text/html; charset=utf-8");
        page("/falcon/ey_inapp/homework-list.html", "homework-list.html", "text/html; charset=utf-8");
        server.state.add("quiz_answers", new JsonArray());
        server.route("POST", "/data-edu/question/submit/", false, this::submit);
    }

    private void page(String path, String name, String type) {
        byte[] bytes = BackendServer.resource("pages/" + name);
        server.route("GET", path, false, call -> new BackendServer.Raw(type, bytes));
    }

    private Object submit(BackendServer.Call call) throws BackendServer.ApiError {
        String question = call.param("question_id");
        if (question == null || question.isEmpty()) {
            throw new BackendServer.ApiError(2, "question_id missing");
        }
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"question_id", "lesson_id", "answer_count", "is_right", "type"}) {
            answer.addProperty(key, call.param(key) == null ? "" : call.param(key));
        }
        JsonArray answers = server.state.getAsJsonArray("quiz_answers");
        answers.add(answer);
        int count = 0;
        for (int i = 0; i < answers.size(); i++) {
            count += question.equals(answers.get(i).getAsJsonObject().get("question_id").getAsString()) ? 1 : 0;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("question_id", question);
        data.put("answers", count);
        return data;
    }
}
