package com.edu.android.common.push;

import static org.junit.Assert.assertFalse;

import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.launch.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** What the start does once AppLog's device registration has answered, as PushConfigListener hears it. */
@RunWith(AppTestRunner.class)
public class PushConfigListenerTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void theFirstStartsDeviceIdReachesTheWebsocketChannel() {
        Host host = new Host(true);
        host.start(Host.launcherIntent());
        String deviceId = com.ss.android.common.c.b_2.l();
        // A non-empty id is required, or "device_id=&" would match a handshake made without one.
        assertFalse(deviceId.isEmpty());
        // the channel, registered before the device had an id, opens again with the one AppLog made
        host.run(() -> backend.server.frontier.handshakes().stream().anyMatch(path -> path.contains("device_id=" + deviceId + "&"))
                && backend.server.frontier.connections() == 1);
    }
}
