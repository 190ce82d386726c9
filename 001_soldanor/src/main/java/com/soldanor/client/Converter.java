package com.soldanor.client;

import com.soldanor.async.Pipeline;
import com.soldanor.async.Stage;
import com.soldanor.async.StageOutcome;
import com.soldanor.buffer2.AssertionSwitch;
import com.soldanor.init.HandlerException;

/**
 * A link of the chain that takes in the answer to a request sent on a {@link ConnectionContext}:
 * {@link #finish} calls the next link's {@link #process} and ends the connection it leaves stopped.
 */
interface Converter extends Stage<Converter> {

    StageOutcome process(AssertionSwitch request, Pipeline pipeline) throws RequestException, HandlerException;

    StageOutcome finish(AssertionSwitch request, Pipeline pipeline) throws HandlerException;
}
