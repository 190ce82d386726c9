package com.soldanor.client;

import com.soldanor.client.http.Exchange;
import com.soldanor.http.ParseContext;
import com.soldanor.init.Logger;
import com.soldanor.net.channel.ChannelRequest;

import java.io.IOException;
import java.util.UUID;

/**
 * The request handling the listeners hand their requests to (built by {@link RequestRouter}): its
 * log, the stage that runs the session commands, and the name this server goes by toward clients.
 */
final class Session {

    private static final Logger log = Logger.getLogger("com.soldanor.requests");

    private static final String instanceId = UUID.randomUUID().toString();

    private static volatile Session current;

    /** Runs the session commands. */
    final SessionCommand parser;

    Session(SessionCommand parser) {
        this.parser = parser;
        current = this;
    }

    /** The request handling installed last. */
    static Session context() {
        return current;
    }

    /** A path prefix the session commands are also served under: none is configured. */
    static String prefix() {
        return null;
    }

    /** A path the session commands' own request is also served under: none is configured. */
    static String suffix() {
        return null;
    }

    static Logger logTag() {
        return log;
    }

    /** Writes which route a request took. */
    static void record(String route, Object request, ChannelRequest marker) {
        com.soldanor.util.Logger.log(log, route + " " + request, marker.getLogContext());
    }

    /** Ends a request: the answer written for it goes out; one left without is logged unless expected. */
    static void complete(ParseContext parser, Exchange exchange, boolean expected) throws IOException {
        if (!exchange.complete() && !expected) {
            log.debug("Request " + parser + " ended without an answer");
        }
    }

    /** The name of the cookie that tells which server a client talks to. */
    static String ownerId() {
        return "server";
    }

    /** The id of this server, as the cookie named {@link #ownerId()} tells it. */
    static String sessionId() {
        return instanceId;
    }
}
