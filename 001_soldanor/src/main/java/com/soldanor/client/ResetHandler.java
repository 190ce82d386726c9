package com.soldanor.client;

import com.soldanor.client.http.Exchange;
import com.soldanor.http.ParseContext;
import com.soldanor.net.channel.ChannelRequest;

/** Runs a reset request, on the session its path names. */
class ResetHandler extends RouteHandler {

    ResetHandler(SessionHandler owner, ChannelRequest marker, ParseContext parser, Exchange exchange) {
        super(owner, parser.getPath(), marker, parser, exchange);
    }
}
