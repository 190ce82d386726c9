package com.soldanor.client;

import com.soldanor.client.auth.ProcessingException;
import com.soldanor.client.http.Exchange;
import com.soldanor.http.ParseContext;
import com.soldanor.http.StatusException;
import com.soldanor.net.channel.ChannelRequest;
import com.soldanor.util.ServingFailure;
import com.soldanor.util.SafeString;

import java.io.IOException;

/**
 * Serves one route of {@link SessionHandler}: by default a request on an existing session, run as
 * the session command its path names.
 */
class RouteHandler {

    final SessionHandler owner;

    final SafeString path;

    final ChannelRequest marker;

    final ParseContext parser;

    RouteHandler(SessionHandler owner, SafeString path, ChannelRequest marker, ParseContext parser, Exchange exchange) {
        this.owner = owner;
        this.path = path;
        this.marker = marker;
        this.parser = parser;
    }

    void execute(Exchange exchange) throws ClientException, ServingFailure, StatusException, RequestException, IOException,
            StateException, ProcessingException {
        Session.context().parser.execute(path, marker, parser, exchange, null);
    }
}
