/*
 * Runs AppLauncher through JUnit from a plain main, after filling in any unset backend and
 * frontier settings with free loopback ports so that Backend finds them when the test starts. Each
 * failure's trace goes to stderr, and the exit status is 0 only when every test passed.
 */
package com.edu.android.aikid.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Plain main(): runs {@link AppLauncher} under Robolectric without surefire (mvn exec:exec@launch). */
public final class Launch {
    private Launch() {
    }

    public static void main(String[] args) throws Exception {
        // An empty value counts as unset, the same as a missing property.
        if (System.getProperty("aikid.api_host", "").isEmpty()) {
            // Port 0 lets the system pick a free port; the socket closes before the test runs,
            // leaving the port for Backend to bind.
            try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
                System.setProperty("aikid.api_host", "http://127.0.0.1:" + socket.getLocalPort());
            }
        }
        if (System.getProperty("aikid.frontier_url", "").isEmpty()) {
            try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
                System.setProperty("aikid.frontier_url", "ws://127.0.0.1:" + socket.getLocalPort() + "/ws");
            }
        }
        if (System.getProperty("aikid.stats_host", "").isEmpty()) {
            // Unless set, statistics go to the same server as the API.
            System.setProperty("aikid.stats_host", System.getProperty("aikid.api_host"));
        }
        Result result = new JUnitCore().run(AppLauncher.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
