package com.dalribex.template;

import android.os.Looper;

import com.zalleria.library.Config;

import java.io.IOException;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: a fresh backend stand-in on this machine with the app's settings pointed at it, and a wait
 * that runs the main looper while the request threads answer.
 */
public final class TestServer {

    /** One port for the whole run: the app keeps addresses it built from Config.URL when a class first loaded. */
    private static int port;

    private TestServer() {
    }

    public static BackendServer start() throws IOException {
        BackendServer server = BackendServer.start(port);
        port = server.getPort();
        server.setQuiet(true);
        System.setProperty("app.server", server.getUrl());
        Config.URL = server.getUrl();
        return server;
    }

    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
