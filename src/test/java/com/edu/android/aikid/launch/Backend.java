package com.edu.android.aikid.launch;

import com.edu.android.backend.BackendServer;

import org.junit.rules.ExternalResource;

import java.net.URI;

/**
 * Runs the backend stand-in for a test (or the launcher) on the loopback port that the app's
 * server setting (system property aikid.api_host, see ApiHost) names, and its frontier on the port
 * of the websocket channel's setting (aikid.frontier_url, see WsChannelSettings); fresh seeded
 * state each time. The device's media decoder ({@link MediaDecoder}) reads the media that the app
 * plays from it.
 */
public final class Backend extends ExternalResource {
    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        String host = System.getProperty("aikid.api_host");
        if (host == null) {
            throw new IllegalStateException("-Daikid.api_host=http://127.0.0.1:<port> is not set");
        }
        server = new BackendServer();
        // Only the port of the setting is used. The server binds the port the app will call,
        // whatever host and path the URI names.
        server.start(URI.create(host).getPort());
        // A fresh media provider and an empty list of openings for each run.
        MediaDecoder.install();
        String frontier = System.getProperty("aikid.frontier_url");
        if (frontier == null) {
            throw new IllegalStateException("-Daikid.frontier_url=ws://127.0.0.1:<port>/ws is not set");
        }
        // The frontier needs its own property. Without it, the throw comes after the API server
        // has already started.
        server.frontier.start(URI.create(frontier).getPort());
    }

    @Override
    protected void after() {
        server.stop();
    }
}
