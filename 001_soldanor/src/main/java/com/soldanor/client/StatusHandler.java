/*
 * Inherits RouteHandler's execute unchanged, so a status request runs its path as a session
 * command of the last installed Session.
 */
package com.soldanor.client;

import com.soldanor.client.http.Exchange;
import com.soldanor.http.ParseContext;
import com.soldanor.net.channel.ChannelRequest;
import com.soldanor.util.SafeString;

/** Answers the status of an existing session. */
class StatusHandler extends RouteHandler {

    StatusHandler(SessionHandler owner, SafeString path, ChannelRequest marker, ParseContext parser, Exchange exchange) {
        super(owner, path, marker, parser, exchange);
    }
}
