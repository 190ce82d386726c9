package com.soldanor.client;

import com.soldanor.async.Pipeline;
import com.soldanor.async.Stage;
import com.soldanor.async.StageOutcome;
import com.soldanor.buffer2.AssertionSwitch;
import com.soldanor.init.InitException;
import com.soldanor.util.ServingFailure;

import java.io.IOException;

/**
 * A link of the chain that sends a request on a {@link ConnectionContext}: {@link #connect} calls the
 * next link's {@link #send} and deals with the failures it ends with.
 */
interface Handler extends Stage<Handler> {

    StageOutcome connect(AssertionSwitch request, Pipeline pipeline) throws RequestException, InitException;

    StageOutcome send(AssertionSwitch request, Pipeline pipeline)
            throws IOException, ServingFailure, RequestException, StateException, InitException;
}
