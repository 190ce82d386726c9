/*
 * STAND-IN for the phone push services (Apple's APNs and Google's FCM), which cannot be reached
 * here. A plain HTTP server on 127.0.0.1 that accepts every notification request the MPN code
 * sends (any path, any method), records it, and answers 200 with an empty JSON object. It sends
 * nothing to any device. Point the MPN configuration's service addresses at http://127.0.0.1:PORT.
 * Run alone: java com.soldanor.stubs.PushServiceStandIn [port] (0 or none picks a free port).
 */
package com.soldanor.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PushServiceStandIn {

    /** One request as received. */
    public static class Received {
        public final String method;
        public final String path;
        public final String body;

        Received(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    private final HttpServer server;

    private final List<Received> received = new ArrayList<Received>();

    public PushServiceStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** A copy of the requests received so far, oldest first. */
    public synchronized List<Received> received() {
        return new ArrayList<Received>(received);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
        }
        synchronized (this) {
            received.add(new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                new String(body.toByteArray(), StandardCharsets.UTF_8)));
        }
        byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(String[] args) throws IOException {
        PushServiceStandIn standIn = new PushServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Push service stand-in listening on 127.0.0.1:" + standIn.getPort());
    }
}
