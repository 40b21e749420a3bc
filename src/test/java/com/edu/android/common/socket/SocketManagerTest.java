/*
 * Watches the websocket channel that the app opens at start-up through a listener on the
 * SocketManager singleton. The listener only records messages and connection states in thread-safe
 * lists. It is added before any test creates its Host, so that the earliest state changes are
 * caught, and removed afterwards so the singleton does not keep it for the next test. One test
 * pushes a lesson script once the channel is connected; the other stops the frontier first and
 * expects CONNECT_FAILED.
 */
package com.edu.android.common.socket;

import static org.junit.Assert.assertEquals;

import com.bytedance.common.wschannel.event.ConnectionState;
import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.launch.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The websocket channel that the app opens at start-up, as SocketManager's listeners see it. */
@RunWith(AppTestRunner.class)
public class SocketManagerTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * Copy-on-write, so the test can poll these while the channel's callbacks append.
     */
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
        // Added before the app starts, so an early CONNECTED state is not missed.
        SocketManager.getInstance().addListener(listener);
    }

    @After
    public void stopListening() {
        // The singleton outlives this test instance, so the listener is removed to keep it out of
        // later tests.
        SocketManager.getInstance().removeListener(listener);
    }

    @Test
    public void theLessonScriptTheFrontierPushesReachesTheListenerOnceConnected() throws Exception {
        Host host = new Host(true);
        host.run(() -> states.contains(ConnectionState.CONNECTED) && backend.server.frontier.connections() == 1);

        // The push returns 1 in this test, once a single connection is open.
        assertEquals(1, backend.server.frontier.pushLessonScript("1001"));
        host.run(() -> !messages.isEmpty());
        // The message is JSON whose lesson_id is the number 1001.
        assertEquals(1001, new JSONObject(messages.get(0)).getInt("lesson_id"));
        // A single message: the push arrived once.
        assertEquals(1, messages.size());
    }

    @Test
    public void aFrontierThatIsDownReachesTheListenerAsAFailedConnection() {
        // Stopped before the app starts, so the first connect attempt already fails.
        backend.server.frontier.stop();
        new Host(true).run(() -> states.contains(ConnectionState.CONNECT_FAILED));
    }
}
