package com.edu.android.common.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bytedance.common.wschannel.WsChannelSdk;
import com.bytedance.common.wschannel.WsClientService;
import com.bytedance.common.wschannel.event.ConnectionState;
import com.bytedance.common.wschannel.model.WsChannelMsg;
import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.launch.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The websocket channel that the app opens at start-up, as SocketManager's listeners see it. */
@RunWith(AppTestRunner.class)
public class SocketManagerTest {
    @Rule
    public final Backend backend = new Backend();

    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<ConnectionState> states = new CopyOnWriteArrayList<>();
    private final SocketManager.SocketListener listener = new SocketManager.SocketListener() {
        @Override
        public void onMessage(String message) {
            messages.add(message);
        }

        @Override
        public void onConnectionStateChanged(ConnectionState state) {
            states.add(state);
        }
    };

    @Before
    public void listen() {
        SocketManager.getInstance().addListener(listener);
    }

    @After
    public void stopListening() {
        SocketManager.getInstance().removeListener(listener);
    }

    @Test
    public void theLessonScriptTheFrontierPushesReachesTheListenerAfterTheConnectionStates() throws Exception {
        Host host = new Host(true);
        host.run(() -> states.contains(ConnectionState.CONNECTED) && backend.server.frontier.connections() == 1);
        assertEquals(ConnectionState.CONNECTING, states.get(0));

        assertEquals(1, backend.server.frontier.pushLessonScript("1001"));
        host.run(() -> !messages.isEmpty());
        assertEquals(1001, new JSONObject(messages.get(0)).getInt("lesson_id"));
        assertEquals(1, messages.size());
    }

    @Test
    public void aFrameTheAppSendsReachesTheFrontierAndItsOutcomeComesBack() {
        Host host = new Host(true);
        host.run(() -> states.contains(ConnectionState.CONNECTED));

        WsChannelSdk.sendPayload(new WsChannelMsg(0, 0, 1, 2, "{\"event\":\"ready\"}".getBytes(StandardCharsets.UTF_8)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent reply;
        do {
            // connection events may be waiting before it
            reply = shadowOf(Host.app()).getNextStartedService();
        } while (!"com.bytedance.article.wschannel.send.payload".equals(reply.getAction()));
        assertEquals(WsClientService.class.getName(), reply.getComponent().getClassName());
        assertTrue(reply.getBooleanExtra("send_result", false));
        assertEquals("d8544415679f978f2621c1939d43e889", reply.getStringExtra("payload_md5"));

        host.run(() -> !backend.server.frontier.received().isEmpty());
        assertEquals(Collections.singletonList("{\"event\":\"ready\"}"), backend.server.frontier.received());
    }

    @Test
    public void aFrontierThatIsDownReachesTheListenerAsAFailedConnection() {
        backend.server.frontier.stop();
        new Host(true).run(() -> states.contains(ConnectionState.CONNECT_FAILED));
        assertEquals(ConnectionState.CONNECTING, states.get(0));
    }
}
