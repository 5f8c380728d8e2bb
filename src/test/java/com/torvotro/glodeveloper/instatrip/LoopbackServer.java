/*
 * Gives tests a local HTTP server that stands in for the trip server and records what the app
 * sends. Routing the JVM's HTTP proxy to it means the app's fixed server URLs reach it unchanged.
 * Tests put JSON strings in answers keyed by the last path segment, then read the decoded form
 * fields from received. The static helpers drive Robolectric's main looper, so that broadcast
 * receivers and Volley callbacks run while the real network threads do their work.
 */
package com.torvotro.glodeveloper.instatrip;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The trip server of a test: answers on 127.0.0.1, the JVM's http proxy points at it. */
class LoopbackServer {
    /** Answers by the last part of the request's path. */
    final Map<String, String> answers = new ConcurrentHashMap<>();
    /** The form fields of the last request to each path. */
    final Map<String, Map<String, String>> received = new ConcurrentHashMap<>();
    final HttpServer server;

    LoopbackServer() throws IOException {
        // Port 0 lets the OS choose a free port, which port() reports once the server is bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only the last segment counts, so a request whose path ends in "/LoginServlet" is
            // stored and answered under "LoginServlet" whatever its host or prefix.
            String name = path.substring(path.lastIndexOf('/') + 1);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            Map<String, String> fields = new HashMap<>();
            // The body is parsed as URL-encoded form data. A field with no '=' is dropped, and the
            // limit of 2 keeps any later '=' inside the value.
            for (String field : body.toString("UTF-8").split("&")) {
                String[] pair = field.split("=", 2);
                if (pair.length == 2)
                    fields.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
            }
            // This overwrites the fields of any earlier request to the same name, so tests see
            // only the latest one.
            received.put(name, fields);
            String answer = answers.get(name);
            byte[] bytes = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
            // A missing answer gives an empty 404, which the app's Volley requests treat as an
            // error response.
            exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The proxy properties are set after start so that the port is known. The app's plain-http
        // requests then go here whatever host their URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port());
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }

    /** Sends the broadcast Android sends when the network changes, as the app's receiver hears it. */
    static void connectivityChange() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idle runs the queued receiver so that the app's network watch has acted before the call
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for ten seconds at most. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round advances the main looper's clock by 10 ms and runs what is due. The sleep
            // gives the real server and network threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
