/*
 * Overrides nothing, so this route is handled exactly as RouteHandler handles any route.
 */
package com.soldanor.client;

import com.soldanor.client.http.Exchange;
import com.soldanor.http.ParseContext;
import com.soldanor.net.channel.ChannelRequest;
import com.soldanor.util.SafeString;

/** Answers the pre-flight of an unbind request. */
class CloseHandler extends RouteHandler {

    /**
     * Passes owner, path, marker, parser and exchange on unchanged.
     */
    CloseHandler(SessionHandler owner, SafeString path, ChannelRequest marker, ParseContext parser, Exchange exchange) {
        super(owner, path, marker, parser, exchange);
    }
}
