/*
 * Takes its path from the parsed request and overrides execute to log the report before
 * acknowledging it.
 */
package com.soldanor.client;

import com.soldanor.client.http.Exchange;
import com.soldanor.http.ParseContext;
import com.soldanor.net.channel.ChannelRequest;

import java.io.IOException;

/** Takes an error a client reports: writes it to the request log and answers 200. */
class ErrorReportHandler extends RouteHandler {

    ErrorReportHandler(SessionHandler owner, ChannelRequest marker, ParseContext parser, Exchange exchange) {
        // The route path comes from the parser rather than from the caller.
        super(owner, parser.getPath(), marker, parser, exchange);
    }

    @Override
    void execute(Exchange exchange) throws IOException {
        Session.logTag().warn("Client " + marker.getLogContext() + " reports: " + parser.getBody());
        // The status line carries the request's id before Sender.send completes the exchange.
        exchange.openResponse().writeStatus(parser.getRequestId(), 200, "OK");
        Sender.send(exchange, null, null, false);
    }
}
