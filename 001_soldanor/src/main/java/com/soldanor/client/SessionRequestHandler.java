/*
 * Declares the stage that runs a request in the open session it names; RequestRouter.InSession
 * notifies the session's listener and answers binds with 200.
 */
package com.soldanor.client;

import com.soldanor.async.Pipeline;
import com.soldanor.async.Stage;
import com.soldanor.async.StageOutcome;
import com.soldanor.client.http.Exchange;
import com.soldanor.http.ParseContext;
import com.soldanor.net.channel.ChannelRequest;
import com.soldanor.session.Session;

import java.io.IOException;

/** Runs a request in the open session it names (see {@link RequestDispatcher}). */
interface SessionRequestHandler extends Stage<SessionRequestHandler> {

    /**
     * In RequestRouter.InSession, any path outside the bind prefix raises RequestException.
     */
    StageOutcome dispatchInSession(ChannelRequest marker, ParseContext parser, Exchange exchange, Session session,
            Pipeline pipeline) throws IOException, RequestException;
}
