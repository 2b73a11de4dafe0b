/*
 * Runs an HTTP server on a free loopback port for a test to point the app at. One handler takes
 * every path, reads the whole body, asks the answer function for a status and body, replies, then
 * records the request. await lets a test wait for requests while the app's main-looper work keeps
 * running.
 */
package com.weldeto.call;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** A test's own server on 127.0.0.1: records each request and answers as the test says. */
public final class Loopback implements AutoCloseable {
    public static final class Request {
        public final String path;
        public final String name;
        public final byte[] body;

        Request(String path, String name, byte[] body) {
            this.path = path;
            this.name = name;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /**
     * Written by the server's thread and read by the test's, hence a thread-safe list.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /** status and body of the answer to a request */
    public volatile Function<Request, Object[]> answer = r -> new Object[]{200, ""};
    private final HttpServer server;

    public Loopback() throws Exception {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            Request request = new Request(exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("X-File-Name"), body.toByteArray());
            Object[] reply = answer.apply(request);
            byte[] bytes = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
            // -1 tells the server there is no body, e.g. the default answer sends 200 with no
            // content.
            exchange.sendResponseHeaders((Integer) reply[0], bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            // Recorded only after the reply is sent, so a request seen by await is already
            // answered.
            requests.add(request);
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Waits up to millis for at least count requests, running main-looper work meanwhile. */
    public boolean await(int count, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (requests.size() < count && System.currentTimeMillis() < end) {
            Dart.idle();
            Thread.sleep(10);
        }
        return requests.size() >= count;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
