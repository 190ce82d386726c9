/*
 * Runs StartupTask, SessionTask and PushTask against a closed port, a held request gate and a
 * one-shot local server that answers 403, then counts how often a hook registered with Lifecycle
 * is called. The tests read each call of that hook as one server stop. refuseOne records the exact
 * request text each task sends, so the tests can compare the header lines and body.
 */
package com.soldanor.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.http.ParseContext;
import com.soldanor.init.StartupException;
import com.soldanor.runtime.Lifecycle;
import com.soldanor.util.Diagnostics;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class StartupTaskTest {

    /**
     * JUnit creates a new instance for each test method, so every test starts with this counter at
     * 0.
     */
    private final AtomicInteger stops = new AtomicInteger();

    StartupTaskTest() {
        Lifecycle.register(stops::incrementAndGet);
    }

    /** Reads one request on this machine, answers it with a refusal and hands back what it read. */
    private static CompletableFuture<String> refuseOne(ServerSocket server) {
        // The server side runs asynchronously so the test thread can run the task that connects to
        // it at the same time.
        return CompletableFuture.supplyAsync(() -> {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                StringBuilder request = new StringBuilder();
                int length = 0;
                // Header lines are read up to the blank line; readLine drops the CR, so the
                // recorded lines end in a bare newline.
                for (String line; !(line = in.readLine()).isEmpty(); ) {
                    request.append(line).append('\n');
                    if (line.startsWith("Content-Length: ")) {
                        // 16 is the length of "Content-Length: ", so the rest of the line is the
                        // body length.
                        length = Integer.parseInt(line.substring(16));
                    }
                }
                char[] body = new char[length];
                in.read(body);
                // A 403 status with no headers and no body.
                s.getOutputStream().write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                // The body follows the last header line directly, as the POST assertion expects.
                return request.append(body).toString();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    void withNoServerAnsweringTheServerIsStopped() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // The probe socket is already closed, so nothing listens at this address.
        String address = "127.0.0.1:" + port;
        new StartupTask(new Connection(address, 2000), Diagnostics.instance, address, false).run();
        // With no server answering, the startup task stops the server once.
        assertEquals(1, stops.get());
    }

    @Test
    void startupWorkInsideARequestFailsTheCheckAndStopsNothing() {
        // While the gate is held by this test, run throws StartupException before any stop. The
        // release in finally frees the gate even if the assertion fails.
        Diagnostics.requestGate.hold(this);
        try {
            assertThrows(StartupException.class,
                () -> new StartupTask(new Connection("127.0.0.1:1", 2000), Diagnostics.instance, "127.0.0.1:1", false).run());
        } finally {
            Diagnostics.requestGate.release();
        }
        assertEquals(0, stops.get());
    }

    @Test
    void theTasksSendTheirStepsRequestAndAnAnsweringServerDoesNotKeepTheServerGoing() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            String address = "127.0.0.1:" + server.getLocalPort();
            CompletableFuture<String> request = refuseOne(server);
            new SessionTask(new Connection(address, 2000), Diagnostics.instance, address, false).run();
            // SessionTask sends a bare GET with the connection's address as Host and Connection:
            // close.
            assertEquals("GET / HTTP/1.1\nHost: " + address + "\nConnection: close\n", request.get(5, TimeUnit.SECONDS));

            // The parsed request's own target and Host are not sent; the request goes out with
            // /reports, the connection address and Content-Length 7, the length of "count=3".
            ParseContext report = ParseContext.parseHead("POST /in HTTP/1.1\r\nHost: here\r\n\r\n");
            report.setBody("count=3");
            request = refuseOne(server);
            new PushTask(new Connection(address, 2000), Diagnostics.instance, address, false, report, "/reports").run();
            assertEquals("POST /reports HTTP/1.1\nHost: " + address + "\nContent-Length: 7\nConnection: close\ncount=3",
                request.get(5, TimeUnit.SECONDS));
            // Neither task stopped the server, even though both were refused.
            assertEquals(0, stops.get());

            // the startup task connects itself: its step gets the same answer, and without markers the server stops
            request = refuseOne(server);
            // Given the same 403, StartupTask still sends its GET and then stops the server, so
            // the count goes from 0 to 1.
            new StartupTask(new Connection(address, 2000), Diagnostics.instance, address, false).run();
            assertTrue(request.get(5, TimeUnit.SECONDS).startsWith("GET / HTTP/1.1\n"));
            assertEquals(1, stops.get());
        }
    }
}
