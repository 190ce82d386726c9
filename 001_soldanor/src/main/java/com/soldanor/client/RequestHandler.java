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

import java.io.IOException;

/**
 * A link of the chain that handles an HTTP request: {@link #handleError} calls the next link's
 * {@link #handle} and answers the failures it ends with.
 */
interface RequestHandler extends Stage<RequestHandler> {

    StageOutcome handle(ChannelRequest marker, ParseContext parser, Exchange exchange, Pipeline pipeline)
            throws ClientException, ServingFailure, StatusException, RequestException, IOException, StateException,
            ProcessingException;

    StageOutcome handleError(ChannelRequest marker, ParseContext parser, Exchange exchange, Pipeline pipeline)
            throws ClientException, ServingFailure, StatusException, RequestException, IOException, StateException,
            ProcessingException;
}
