/*
 * Runs a JDK HttpServer on a free loopback port that answers registered paths with fixed bodies
 * and logs every request. It also offers waitUntil, which lets tests pump the Robolectric main
 * looper while background work finishes. Tests register pages before starting a fetch, read
 * requests afterwards and close the server when done.
 */
package com.pelberel.mp4downloader.videodownloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Pages served on 127.0.0.1 for the app's HTTP fetches; each request's path and user agent is kept.
 */
final class TestPages implements AutoCloseable {
    /**
     * Synchronized because the server thread appends while the test thread reads. Each entry is
     * the path, a space and the User-Agent header.
     */
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> pages = new HashMap<>();
    private final HttpServer server;

    TestPages() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    TestPages page(String path, String body) {
        pages.put(path, body.replace("{base}", url("")));
        return this;
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path + " " + exchange.getRequestHeaders().getFirst("User-Agent"));
        String body = pages.get(path);
        // Unregistered paths get a 404 with the body not found, and the body's byte length is sent
        // as the content length.
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * Runs the main looper until the condition holds, as background fetches and bridge threads
     * post back to it; fails after ten seconds.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is in real time. Each round advances 50 ms of looper time, checks the
        // condition, then sleeps 20 ms of real time so the server and polling threads can make
        // progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }
}
