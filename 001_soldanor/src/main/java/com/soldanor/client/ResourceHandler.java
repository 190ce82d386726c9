/*
 * Answers a resource request with 404 and a plain-text body naming the path, replacing
 * RouteHandler's default of running the path as a session command.
 */
package com.soldanor.client;

import com.soldanor.client.http.Exchange;
import com.soldanor.http.ParseContext;
import com.soldanor.net.channel.ChannelRequest;
import com.soldanor.util.SafeString;

import java.io.IOException;

/** Serves a resource by its path: the server ships none, so the answer is 404. */
class ResourceHandler extends RouteHandler {

    ResourceHandler(SessionHandler owner, SafeString path, ChannelRequest marker, ParseContext parser,
            Exchange exchange) {
        super(owner, path, marker, parser, exchange);
    }

    @Override
    void execute(Exchange exchange) throws IOException {
        exchange.openResponse().writeStatus(parser.getRequestId(), 404, "Not Found");
        // Sender closes the head, writes the UTF-8 body and completes the exchange.
        Sender.send(exchange, "text/plain; charset=UTF-8", "No resource " + path, false);
    }
}
