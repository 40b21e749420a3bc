package com.edu.android.backend;

import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * Stand-in for the frontier, the server of the app's websocket channel (a server that commands
 * the app): a websocket endpoint on a loopback port of its own (OkHttp's MockWebServer). It keeps
 * the open connections and each handshake's path (the app's ids are its query), and pushes frames
 * to every open connection: a given payload, or the lesson script of a lecture from
 * backend/seed.json ("lesson_scripts", by lesson id). A frame is the channel's: seq id (8 bytes), log id (8), service (4), method (4), payload
 * length (4), payload, big-endian; pushed frames are of the app's api (SERVICE, METHOD).
 */
public class FrontierServer {
    public static final int SERVICE = 1;
    public static final int METHOD = 1;

    private final BackendServer backend;
    private final MockWebServer server = new MockWebServer();
    private final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
    private final List<String> handshakes = new CopyOnWriteArrayList<>();
    private final AtomicLong seqId = new AtomicLong();
    private boolean started;

    private final WebSocketListener listener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.add(webSocket);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(webSocket);
        }
    };

    FrontierServer(BackendServer backend) {
        this.backend = backend;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                handshakes.add(request.getPath());
                return new MockResponse().withWebSocketUpgrade(listener);
            }
        });
    }

    /** Starts listening on 127.0.0.1:port. */
    public void start(int port) throws IOException {
        server.start(InetAddress.getLoopbackAddress(), port);
        started = true;
    }

    public void stop() {
        try {
            if (started) {
                server.shutdown();
            }
        } catch (IOException e) {
            // the port closes either way
        }
        started = false;
    }

    /** Pushes a frame with this payload to every open connection; returns how many took it. */
    public int push(String payload) {
        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(frame)) {
            long seq = seqId.incrementAndGet();
            out.writeLong(seq);
            out.writeLong(seq);
            out.writeInt(SERVICE);
            out.writeInt(METHOD);
            out.writeInt(bytes.length);
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        int sent = 0;
        for (WebSocket socket : sockets) {
            if (socket.send(ByteString.of(frame.toByteArray()))) {
                sent++;
            }
        }
        return sent;
    }

    /** Pushes the seeded lesson script of a lecture (its instruction JSON); see {@link #push}. */
    public int pushLessonScript(String lessonId) {
        JsonElement script = backend.state.getAsJsonObject("lesson_scripts").get(lessonId);
        if (script == null) {
            throw new IllegalArgumentException("no lesson script for lesson " + lessonId);
        }
        return push(script.toString());
    }

    public int connections() {
        return sockets.size();
    }

    /** The path and query of each connection's handshake, in order. */
    public List<String> handshakes() {
        return new ArrayList<>(handshakes);
    }
}
