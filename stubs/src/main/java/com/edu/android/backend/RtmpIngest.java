package com.edu.android.backend;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The RTMP ingest of the backend stand-in, where the child's camera and microphone are pushed: a
 * loopback port that accepts each connection and reads it to its end. It speaks no RTMP: the push
 * stand-in only connects.
 */
class RtmpIngest {
    private ServerSocket socket;
    private int connections;

    void start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread("rtmp-ingest") {
            @Override
            public void run() {
                ServerSocket server = socket;
                while (!server.isClosed()) {
                    try {
                        drain(server.accept());
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void drain(final Socket client) {
        synchronized (this) {
            connections++;
        }
        Thread reader = new Thread("rtmp-ingest-client") {
            @Override
            public void run() {
                try (Socket connection = client; InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    while (in.read(buffer) >= 0) {
                        // what is pushed is not kept
                    }
                } catch (IOException ignored) {
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    void stop() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    String url(String stream) {
        return "rtmp://127.0.0.1:" + socket.getLocalPort() + "/live/" + stream;
    }

    synchronized int connections() {
        return connections;
    }
}
