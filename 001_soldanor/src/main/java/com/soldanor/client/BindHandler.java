/*
 * Overrides nothing, so this route is handled exactly as RouteHandler handles any route.
 */
package com.soldanor.client;

import com.soldanor.client.http.Exchange;
import com.soldanor.http.ParseContext;
import com.soldanor.net.channel.ChannelRequest;
import com.soldanor.util.SafeString;

/** Binds a connection to an existing session. */
class BindHandler extends RouteHandler {

    /**
     * Passes owner, path, marker, parser and exchange on unchanged.
     */
    BindHandler(SessionHandler owner, SafeString path, ChannelRequest marker, ParseContext parser, Exchange exchange) {
        super(owner, path, marker, parser, exchange);
    }
}
