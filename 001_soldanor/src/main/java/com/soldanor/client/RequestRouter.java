package com.soldanor.client;

import com.soldanor.async.PassThroughInvoker;
import com.soldanor.async.Pipeline;
import com.soldanor.buffer2.AssertionSwitch;
import com.soldanor.client.http.Exchange;
import com.soldanor.http.ParseContext;
import com.soldanor.net.channel.ChannelRequest;
import com.soldanor.net.channel.ChannelResponse;
import com.soldanor.net.channel.ChannelService;

import java.io.IOException;

/**
 * The request handling the listeners hand each request to (declared in
 * META-INF/services/com.soldanor.net.channel.ChannelService): runs it through the
 * {@link SessionHandler} chain, whose outer link answers the failures of the inner one.
 */
public class RequestRouter implements ChannelService {

    /** No session command is served: the classes that run them (session.SessionController) are not in the build. */
    private static final SessionCommand noCommands = (command, marker, parser, exchange, pipeline) -> {
        throw new RequestException(true);
    };

    private final SessionHandler handler = new SessionHandler(new Session(noCommands));

    public RequestRouter() {
        handler.setNext(handler);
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
        } catch (StateException e) {
            throw new IOException(e);
        }
        exchange.complete();
    }
}
