package com.soldanor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldanor.client.http.Exchange;
import com.soldanor.http.ParseContext;
import com.soldanor.kernel.StatusCode;
import com.soldanor.net.channel.ChannelRequest;
import com.soldanor.net.channel.ChannelResponse;
import com.soldanor.session.SessionListener;
import com.soldanor.session.api.ControlSession;
import com.soldanor.subscription.ErrorCode;
import com.soldanor.util.SafeString;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The session commands the router's routes run go through RequestDispatcher to the session they name (the
 * routes themselves are chosen by names that come out empty, so the test runs a route as SessionHandler does).
 */
class RequestDispatcherTest {

    /** Keeps what the session hears; fails on ready when told to. */
    static class Heard implements SessionListener {
        final List<String> ready = new ArrayList<>();
        RuntimeException failure;

        public void notifyReady(String sessionId) {
            if (failure != null) {
                throw failure;
            }
            ready.add(sessionId);
        }

        public void notifyEvent(ControlSession event) { }
        public void notifyFailure(StatusCode statusCode, String statusMessage) { }
        public boolean isConnected() { return true; }
        public void notifyEnd(String cause) { }
        public void notifyError(ErrorCode item, String message) { }
        public void notifySubscribed(String name, ErrorCode item, String message) { }
        public void notifyStateChanged(String name, boolean active) { }
    }

    /** A connection that tells whether it was closed. */
    static class Closable extends RequestRouterTest.Written {
        boolean closed;

        @Override
        public void close() {
            closed = true;
        }
    }

    static final RequestRouter router = new RequestRouter();

    /** Runs the path on the connection as SessionHandler's bind route runs it. */
    static void run(String path, Closable channel) throws Exception {
        ParseContext parser = ParseContext.parseHead("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n");
        Exchange exchange = new Exchange(new ChannelResponse(channel, true), parser.getRequestId());
        new BindHandler(null, SafeString.of(path), new ChannelRequest(channel), parser, exchange).execute(exchange);
    }

    @Test
    void aBindReachesTheSessionItNames() throws Exception {
        Heard heard = new Heard();
        Sessions.open("S1", ResponseBuffer.createSession(false, heard));
        Closable channel = new Closable();
        run("/bind/S1", channel);
        assertEquals(List.of("S1"), heard.ready);
        assertTrue(channel.out.toString(StandardCharsets.ISO_8859_1).startsWith("HTTP/1.1 200 OK\r\n"));
        assertFalse(channel.closed);
    }

    @Test
    void requestsItsSessionCannotServeAreRefusedAndFailuresCloseTheConnection() throws Exception {
        Closable channel = new Closable();
        // no such session: a bad request
        assertTrue(assertThrows(RequestException.class, () -> run("/bind/none", channel)).isBadRequest());
        Heard heard = new Heard();
        Sessions.open("S2", ResponseBuffer.createSession(false, heard));
        // a command on the session's subscriptions is refused; the connection stays
        assertTrue(assertThrows(RequestException.class, () -> run("/control/S2", channel)).isBadRequest());
        assertFalse(channel.closed);
        // a session that fails while it serves the request: the connection is closed, the failure goes on
        heard.failure = new IllegalStateException("broken");
        assertThrows(IllegalStateException.class, () -> run("/bind/S2", channel));
        assertTrue(channel.closed);
        assertEquals("", channel.out.toString(StandardCharsets.ISO_8859_1));
        // once closed, the session is not found any more
        Sessions.close("S2");
        assertTrue(assertThrows(RequestException.class, () -> run("/bind/S2", new Closable())).isBadRequest());
    }
}
