/*
 * A one-thread WorkerGroup named PEER is built once and handed to every ConnectionContext. request
 * parses raw text into an AssertionSwitch through SwitchState, with a 16 KiB head limit and a 1
 * MiB body limit. peer runs a scripted server on the common pool: for each answer it reads one
 * request head, writes the answer and moves on, then closes the socket. The tests compare what the
 * peer read with what was sent and check the channel manager's status after a success, a 403, a
 * close without an answer and a reset.
 */
package com.soldanor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.buffer2.AssertionSwitch;
import com.soldanor.buffer2.SwitchState;
import com.soldanor.init.Logger;
import com.soldanor.registry.Singleton;
import com.soldanor.timer.BaseContext;
import com.soldanor.timer.WorkerGroup;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Requests go out on a ConnectionContext through RequestHandler2 and their answers come in through RetryingSessionHandler. */
class ConnectionContextTest {

    static WorkerGroup lock;

    @BeforeAll
    static void startWorker() {
        Singleton.initialize(null, Logger.getLogger("test"));
        lock = WorkerGroup.newWorker(new BaseContext("PEER", null, false, null), 1, 1, null, Logger.getLogger("test"));
    }

    static AssertionSwitch request(String text) throws Exception {
        SwitchState state = new SwitchState(16 * 1024, 1024 * 1024);
        // The text must hold a whole request, or feed would report it incomplete.
        assertTrue(state.feed(ByteBuffer.wrap(text.getBytes(StandardCharsets.ISO_8859_1))));
        return state.toRequest();
    }

    /**
     * A peer that takes one connection, answers each request it reads with the given text, then closes it (with
     * a reset when reset is true); returns what it read.
     */
    static CompletableFuture<String> peer(ServerSocket server, boolean reset, String... answers) {
        return CompletableFuture.supplyAsync(() -> {
            StringBuilder received = new StringBuilder();
            try (Socket s = server.accept()) {
                InputStream in = s.getInputStream();
                for (String answer : answers) {
                    StringBuilder head = new StringBuilder();
                    // Bytes are read one at a time up to the blank line ending the head; bodies
                    // are not read, so the requests sent here carry none.
                    while (!head.toString().endsWith("\r\n\r\n")) {
                        head.append((char) in.read());
                    }
                    received.append(head);
                    s.getOutputStream().write(answer.getBytes(StandardCharsets.ISO_8859_1));
                }
                // With reset true, a zero linger timeout makes close send a TCP reset instead of a
                // normal close.
                s.setSoLinger(reset, 0);
            } catch (Exception e) {
                // Checked exceptions are wrapped because a supplier cannot throw them; the
                // returned future then completes exceptionally.
                throw new IllegalStateException(e);
            }
            return received.toString();
        });
    }

    @Test
    void requestsGoOutAndTheirAnswersAreRead() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // The answers are a 200 with the 2-byte body "ok", then a 204 with no body.
            CompletableFuture<String> peer = peer(server, false, "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok",
                "HTTP/1.1 204 No Content\r\n\r\n");
            ConnectionContext context = new ConnectionContext("127.0.0.1", server.getLocalPort(), lock);
            // Each send is awaited before the next, so the two requests go out in order.
            context.send(request("GET /a HTTP/1.1\r\nHost: peer\r\n\r\n")).get(5, TimeUnit.SECONDS);
            context.send(request("GET /b HTTP/1.1\r\nHost: peer\r\n\r\n")).get(5, TimeUnit.SECONDS);
            // The peer read both heads, in order, on a single connection.
            assertEquals("GET /a HTTP/1.1\r\nHost: peer\r\n\r\nGET /b HTTP/1.1\r\nHost: peer\r\n\r\n",
                peer.get(5, TimeUnit.SECONDS));
            assertTrue(context.getChannelManager().isRunning());
            assertEquals("RUNNING", context.getChannelManager().getStatus().toString());
        }
    }

    @Test
    void aRefusedRequestFailsTheConnectionAndAClosedOneStopsIt() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            // The only answer is a 403, which the asserts below expect to fail the connection.
            peer(server, false, "HTTP/1.1 403 Forbidden\r\n\r\n");
            ConnectionContext refused = new ConnectionContext("127.0.0.1", server.getLocalPort(), lock);
            refused.send(request("GET /a HTTP/1.1\r\n\r\n")).get(5, TimeUnit.SECONDS);
            assertFalse(refused.getChannelManager().isRunning());
            assertEquals("FAILED", refused.getChannelManager().getStatus().toString());
            // Once the connection has failed, send throws instead of queueing the request.
            assertThrows(IllegalStateException.class, () -> refused.send(request("GET /b HTTP/1.1\r\n\r\n")));

            // the peer reads the request and closes the connection without an answer
            peer(server, false, "");
            ConnectionContext closed = new ConnectionContext("127.0.0.1", server.getLocalPort(), lock);
            closed.send(request("GET /a HTTP/1.1\r\n\r\n")).get(5, TimeUnit.SECONDS);
            // A peer that closes without answering leaves the connection STOPPED rather than
            // FAILED.
            assertEquals("STOPPED", closed.getChannelManager().getStatus().toString());

            // the peer resets the connection before the request goes out: writing it fails the transport
            CompletableFuture<String> reset = peer(server, true);
            ConnectionContext failed = new ConnectionContext("127.0.0.1", server.getLocalPort(), lock);
            // The peer has accepted and reset the socket before the send; the pause gives the
            // reset time to arrive.
            reset.get(5, TimeUnit.SECONDS);
            Thread.sleep(200);
            failed.send(request("GET /a HTTP/1.1\r\n\r\n")).get(5, TimeUnit.SECONDS);
            assertFalse(failed.getChannelManager().isRunning());
            // The failed write leaves the connection FAILED.
            assertEquals("FAILED", failed.getChannelManager().getStatus().toString());
        }
    }
}
