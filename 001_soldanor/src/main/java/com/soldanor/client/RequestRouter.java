package com.soldanor.client;

import com.soldanor.async.PassThroughInvoker;
import com.soldanor.async.Pipeline;
import com.soldanor.async.StageOutcome;
import com.soldanor.client.auth.Kinds;
import com.soldanor.client.auth.ProcessingException;
import com.soldanor.buffer2.AssertionSwitch;
import com.soldanor.client.http.Exchange;
import com.soldanor.http.ParseContext;
import com.soldanor.http.StatusException;
import com.soldanor.net.channel.ChannelRequest;
import com.soldanor.net.channel.ChannelResponse;
import com.soldanor.net.channel.ChannelService;
import com.soldanor.session.Session;
import com.soldanor.util.ServingFailure;
import com.soldanor.util.SafeString;

import java.io.IOException;

/**
 * The request handling the listeners hand each request to (declared in
 * META-INF/services/com.soldanor.net.channel.ChannelService): runs it through the
 * {@link SessionHandler} chain, whose outer link answers the failures of the inner one. The session
 * commands it routes go through the {@link RequestDispatcher} to the session they name.
 */
public class RequestRouter implements ChannelService {

    private final RequestDispatcher dispatcher = new RequestDispatcher(this);

    private final SessionRequestHandler sessionHandler = new InSession();

    private final SessionHandler handler = new SessionHandler(new com.soldanor.client.Session(this::runCommand));

    public RequestRouter() {
        handler.setNext(handler);
        dispatcher.setNext(dispatcher);
    }

    static SessionRequestHandler getSessionHandler(RequestRouter router) {
        return router.sessionHandler;
    }

    /** Runs a session command: a request naming no open session is a bad one, the others go to their session. */
    private StageOutcome runCommand(SafeString command, ChannelRequest marker, ParseContext parser, Exchange exchange,
            Pipeline pipeline) throws ClientException, ServingFailure, StatusException, RequestException, IOException,
            StateException, ProcessingException {
        if (Sessions.lookup(parser.getSessionId(), false) == null) {
            throw new RequestException(true);
        }
        if (pipeline != null) {
            return pipeline.start((RequestHandler) dispatcher).handleError(marker, parser, exchange, pipeline);
        }
        // the route handlers run the command outside of a pipeline: one is started for it, which keeps the
        // failure the command ends with; the command fails with it
        Pipeline invoking = new Pipeline(dispatcher, new PassThroughInvoker());
        invoking.start((RequestHandler) dispatcher).handleError(marker, parser, exchange, invoking);
        if (invoking.getFailure() != null) {
            RequestRouter.<RuntimeException>raise(invoking.getFailure());
        }
        return null;
    }

    /** Throws the failure as it is: the command declares every failure of the chain. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void raise(Throwable failure) throws T {
        throw (T) failure;
    }

    /**
     * Runs a request in its session: a bind tells the session's listener that the session is ready on the
     * connection and is answered 200; the other commands act on the session's subscriptions, which this
     * handling does not reach, and are refused.
     */
    static final class InSession implements SessionRequestHandler {

        @Override
        public StageOutcome dispatchInSession(ChannelRequest marker, ParseContext parser, Exchange exchange,
                Session session, Pipeline pipeline) throws IOException, RequestException {
            if (!parser.getPath().startsWith(Kinds.kinds.bindPrefix)) {
                throw new RequestException(true);
            }
            session.getListener().notifyReady(parser.getSessionId());
            exchange.openResponse().writeStatus(parser.getRequestId(), 200, "OK");
            Sender.send(exchange, null, null, false);
            return null;
        }
    }

    @Override
    public void handle(AssertionSwitch request, ChannelResponse response) throws IOException {
        ParseContext parser;
        try {
            parser = request.parse();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        Exchange exchange = new Exchange(response, parser.getRequestId());
        Pipeline pipeline = new Pipeline(handler, new PassThroughInvoker());
        try {
            // the failures of the chain end the pipeline: its listeners are told of them
            pipeline.start((RequestHandler) handler).handleError(new ChannelRequest(response.getChannel()), parser,
                    exchange, pipeline);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // the outer link answers the failures of the chain: none comes out of it
            throw new IOException(e);
        }
        exchange.complete();
    }
}
