/*
 * Inherits RouteHandler's execute unchanged, so an unbind request runs its path as a session
 * command of the last installed Session.
 */
package com.soldanor.client;

import com.soldanor.client.http.Exchange;
import com.soldanor.http.ParseContext;
import com.soldanor.net.channel.ChannelRequest;
import com.soldanor.util.SafeString;

/** Ends the binding of a session's connection. */
class UnbindHandler extends RouteHandler {

    UnbindHandler(SessionHandler owner, SafeString path, ChannelRequest marker, ParseContext parser, Exchange exchange) {
        super(owner, path, marker, parser, exchange);
    }
}
