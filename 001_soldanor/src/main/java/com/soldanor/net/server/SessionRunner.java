/*
 * Serves one connection on a daemon thread of its own. run counts the connection against its
 * listener's limit; serve then reads and parses a request through SwitchState and hands it to the
 * ChannelService. For a streaming answer, serve keeps polling the socket until the stream ends.
 * The per-listener counts are shared by every runner, and each is lowered when run ends, just
 * before the channel is closed. Parse failures get a plain-text answer without keep-alive, and the
 * connection ends.
 */
package com.soldanor.net.server;

import com.soldanor.buffer2.AssertionSwitch;
import com.soldanor.buffer2.NamedError;
import com.soldanor.buffer2.SwitchState;
import com.soldanor.buffer2.TokenError;
import com.soldanor.http.StatusException;
import com.soldanor.init.Logger;
import com.soldanor.net.channel.Channel;
import com.soldanor.net.channel.ChannelResponse;
import com.soldanor.net.channel.ChannelService;
import com.soldanor.net.channel.ListenerSettings;
import com.soldanor.net.channel.tls.TlsSession;
import com.soldanor.timer.BaseContext;
import com.soldanor.timer.WorkerGroup;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves the requests of one connection on its own thread: reads each HTTP
 * request, hands it to the request handling and waits for the answer to be out
 * (a streaming answer keeps the connection until it is ended) before reading
 * the next one.
 */
public class SessionRunner {

    private static final Logger log = Logger.getLogger("com.soldanor.net.session");

    static final int MAX_HEAD_SIZE = 16 * 1024;

    static final int MAX_BODY_SIZE = 1024 * 1024;

    /** Milliseconds a connection may stay without a request before it is closed. */
    static final long IDLE_TIMEOUT = 60000;

    /**
     * Open-connection counts keyed by listener settings; the concurrent map and atomic counters
     * let many session threads update them at once.
     */
    private static final Map<ListenerSettings, AtomicInteger> openConnections = new ConcurrentHashMap<>();

    /** The pools the connections are set up on. */
    public static final class Pools {

        /** Reads the proxy headers of the listeners that expect one. */
        public static final WorkerGroup socketPool = WorkerGroup.newWorker(new BaseContext("SOCKET", null, false, null),
                1, Runtime.getRuntime().availableProcessors() * 2, null, log);

        private Pools() {
        }
    }

    private final Channel channel;

    private final ChannelService service;

    public SessionRunner(Channel channel, ChannelService service) {
        this.channel = channel;
        this.service = service;
    }

    public static void startSecure(RemotePeer peer, TlsSession session, ChannelService service) {
        new SessionRunner(session, service).start();
    }

    public void start() {
        Thread thread = new Thread(this::run, "HTTP " + channel.getFlags().name + " " + channel.getRemoteAddress());
        thread.setDaemon(true);
        thread.start();
    }

    void run() {
        ListenerSettings flags = channel.getFlags();
        AtomicInteger open = openConnections.computeIfAbsent(flags, k -> new AtomicInteger());
        try {
            // The count rises before the check, so a refused connection also stays counted until
            // finally lowers it. With maxConnections 100, the 101st concurrent connection sees 101
            // and gets a 503; a limit of zero or less means no limit.
            if (open.incrementAndGet() > flags.maxConnections && flags.maxConnections > 0) {
                log.warn("Connection from " + channel.getRemoteAddress() + " refused on " + flags.name + ": over "
                        + flags.maxConnections + " connections");
                answer(503, "Service Unavailable", "Too many connections");
                return;
            }
            ByteBuffer in = ByteBuffer.allocate(8192);
            // The flip starts the buffer in read mode with nothing to read. serve leaves it in
            // read mode between calls, so bytes already received for the next request wait there.
            in.flip();
            while (serve(in)) {
                // next request on the same connection
            }
        } catch (IOException e) {
            log.debug("Connection from " + channel.getRemoteAddress() + " on " + flags.name + " failed", e);
        } catch (RuntimeException e) {
            log.error("Unexpected error serving " + channel.getRemoteAddress() + " on " + flags.name, e);
        } finally {
            open.decrementAndGet();
            channel.close();
        }
    }

    /** Serves one request; returns whether the connection can take another. */
    private boolean serve(ByteBuffer in) throws IOException {
        SwitchState state = new SwitchState(MAX_HEAD_SIZE, MAX_BODY_SIZE);
        long idleSince = System.currentTimeMillis();
        try {
            // Each pass compacts to write mode, reads for up to one second and flips back for
            // feed. The idle clock resets on every received byte, so a slow request stays open as
            // long as bytes arrive within 60 seconds of each other.
            while (!state.feed(in)) {
                in.compact();
                int read = channel.read(in, 1000);
                in.flip();
                if (read < 0) {
                    return false;
                }
                if (read > 0) {
                    idleSince = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - idleSince > IDLE_TIMEOUT) {
                    return false;
                }
            }
        } catch (StatusException e) {
            // Each parse error is answered without keep-alive, and returning false ends the
            // connection.
            answer(e.getStatusCode(), e.getDetail(), e.getMessage());
            return false;
        } catch (TokenError e) {
            answer(e.getCode(), e.getText(), e.getMessage());
            return false;
        } catch (NamedError e) {
            answer(400, "Bad Request", e.getMessage());
            return false;
        }
        AssertionSwitch request = state.toRequest();
        boolean keepAlive;
        try {
            keepAlive = request.parse().keepsAlive();
        } catch (IOException e) {
            // IO failures go up to run, which ends the connection; any other parse failure becomes
            // a 400.
            throw e;
        } catch (Exception e) {
            answer(400, "Bad Request", e.getMessage());
            return false;
        }
        ChannelResponse response = new ChannelResponse(channel, keepAlive);
        if (service == null) {
            response.setStatus(501, "Not Implemented");
            response.send("No request handling is installed".getBytes(StandardCharsets.UTF_8));
        } else {
            try {
                service.handle(request, response);
            } catch (RuntimeException e) {
                log.error("Request handling failed for " + channel.getRemoteAddress(), e);
            }
            // A handler that threw or returned without committing still leaves the client a 500
            // answer.
            if (!response.isCommitted()) {
                response.setStatus(500, "Internal Server Error");
                response.send("The request got no answer".getBytes(StandardCharsets.UTF_8));
            }
        }
        // While a streaming answer is open, this waits a second at a time for its end. Between
        // waits it polls the socket with a zero timeout, so a client that has gone away ends the
        // stream.
        while (response.isStreaming()) {
            try {
                if (response.awaitEnd(1000)) {
                    break;
                }
            } catch (InterruptedException e) {
                return false;
            }
            // a client gone away ends the stream; what it sends meanwhile waits in the buffer
            in.compact();
            int read = channel.read(in, 0);
            in.flip();
            if (read < 0) {
                response.endStream();
                return false;
            }
        }
        // keepsConnection decides whether run's loop reads another request on this connection.
        return response.keepsConnection();
    }

    private void answer(int status, String reason, String text) throws IOException {
        ChannelResponse response = new ChannelResponse(channel, false);
        response.setStatus(status, reason);
        response.setHeader("Content-Type", "text/plain; charset=UTF-8");
        // String.valueOf turns a null exception message into the text "null" instead of failing.
        response.send(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
    }
}
