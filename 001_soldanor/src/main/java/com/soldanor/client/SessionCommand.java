/*
 * Declares the stage that runs a session command; RequestRouter supplies it as a method reference
 * that refuses requests naming no open session and passes the rest down the dispatcher chain.
 */
package com.soldanor.client;

import com.soldanor.async.Pipeline;
import com.soldanor.async.Stage;
import com.soldanor.async.StageOutcome;
import com.soldanor.client.auth.ProcessingException;
import com.soldanor.client.http.Exchange;
import com.soldanor.http.ParseContext;
import com.soldanor.http.StatusException;
import com.soldanor.net.channel.ChannelRequest;
import com.soldanor.util.ServingFailure;
import com.soldanor.util.SafeString;

import java.io.IOException;

/** Runs a session command: the part of a request's path after the session prefix. */
interface SessionCommand extends Stage<SessionCommand> {

    /**
     * RouteHandler passes a null pipeline, in which case the command starts its own pipeline and
     * rethrows the failure it ends with.
     */
    StageOutcome execute(SafeString command, ChannelRequest marker, ParseContext parser, Exchange exchange,
            Pipeline pipeline) throws ClientException, ServingFailure, StatusException, RequestException, IOException,
            StateException, ProcessingException;
}
