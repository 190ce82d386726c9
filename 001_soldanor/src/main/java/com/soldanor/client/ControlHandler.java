/*
 * Overrides nothing, so a control request is handled exactly as RouteHandler handles any route.
 */
package com.soldanor.client;

import com.soldanor.client.http.Exchange;
import com.soldanor.http.ParseContext;
import com.soldanor.net.channel.ChannelRequest;
import com.soldanor.util.SafeString;

/** Runs a control request on an existing session. */
class ControlHandler extends RouteHandler {

    /**
     * Passes owner, path, marker, parser and exchange on unchanged.
     */
    ControlHandler(SessionHandler owner, SafeString path, ChannelRequest marker, ParseContext parser, Exchange exchange) {
        super(owner, path, marker, parser, exchange);
    }
}
