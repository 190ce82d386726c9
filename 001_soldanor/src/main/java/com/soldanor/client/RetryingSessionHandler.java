/*
 * Runs a session's incoming round through the pipeline, then settles the session's state once the
 * next handler has run. process starts the pipeline with the round taken from the
 * ConnectionContext. finish calls the next handler and keeps the request context and detail of any
 * RequestException it throws. Its finally block reports a failure, or shuts down and closes the
 * session when the channel manager is no longer running, and then checkpoints and resets
 * Diagnostics. The session tag is captured before the next handler runs.
 */
package com.soldanor.client;

import com.soldanor.async.BaseHandler;
import com.soldanor.async.Pipeline;
import com.soldanor.async.StageOutcome;
import com.soldanor.http.ParseContext;
import com.soldanor.buffer2.AssertionSwitch;
import com.soldanor.init.HandlerException;
import com.soldanor.util.Diagnostics;

class RetryingSessionHandler extends BaseHandler<Converter> implements Converter {

    RetryingSessionHandler(ConnectionContext session) {
        this.session = session;
    }

    @Override
    public StageOutcome process(AssertionSwitch asw, Pipeline pp) throws RequestException, HandlerException {
        return pp.start(ConnectionContext.getRoundIn(session)).execute(asw, pp);
    }

    @Override
    public StageOutcome finish(AssertionSwitch asw, Pipeline pp) throws HandlerException {
        String savedTag = ClientRequest.getSessionTag();
        ParseContext pc = null;
        String format = null;
        try {
            // The next handler is expected to return null, and only the assertion checks this.
            StageOutcome outcome = next().process(asw, pp);
            assert outcome == null;
        } catch(RequestException e) {
            // A non-null pc is what selects the failure branch in the finally block; other
            // exception types still propagate after that block runs.
            pc = e.getRequest();
            format = e.getDetail();
        } finally {
           // Read inside finally, so it reflects the channel manager after the next handler has
           // returned or thrown.
           boolean stopped = !session.getChannelManager().isRunning();
           // without a session tag, the steps after the first one that ran are skipped
           boolean done = false;
           if (pc != null) {
               assert stopped;
               Diagnostics.instance.checkpoint();
               session.getChannelManager().getStatus().markFailed();
               session.handleError(pc, format);
               done = savedTag == null;
           }
           if (!done) {
               assert isComplete(pp);
               // Order matters here: the status is marked first, then the manager is shut down,
               // and the session is closed last.
               if (stopped) {
                   Diagnostics.instance.checkpoint();
                   session.getChannelManager().getStatus().markStopped();
                   session.getChannelManager().shutdown();
                   session.close();
                   done = savedTag == null;
               }
               if (!done) {
                   Diagnostics.instance.checkpoint();
                   Diagnostics.instance.reset();
               }
           }
        } 
        return null;
    }

    private static RequestException wrapFailure(RequestException cause) {
        return cause;
    }

    final ConnectionContext session;
}
