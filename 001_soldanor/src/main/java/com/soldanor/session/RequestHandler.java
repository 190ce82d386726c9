package com.soldanor.session;

import com.soldanor.buffer.Dispatcher;
import com.soldanor.buffer.Session;
import com.soldanor.protocol.ControlCommand;
import com.soldanor.protocol.ControlNotice;
import com.soldanor.session.api.SessionController;
import com.soldanor.session2.ControllerException;
import com.soldanor.session2.buffer.SessionBuffer;
import com.soldanor.subscription.ProtocolException;
import com.soldanor.subscription.SubscriptionSetup;
import com.soldanor.util.SafeString;

/**
 * Base of the controllers of a session's buffer: the requests of a client on the session (subscriptions,
 * controls, streams) are refused here, for the controllers that take them to serve them.
 */
public abstract class RequestHandler implements SessionController {

    private final SessionBuffer buffer;

    protected RequestHandler(SessionBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public SessionBuffer getBuffer() {
        return buffer;
    }

    @Override
    public void subscribe(SubscriptionSetup setup) throws ControllerException {
        throw refused("subscription");
    }

    @Override
    public void unsubscribe(SubscriptionSetup setup) throws ControllerException {
        throw refused("unsubscription");
    }

    @Override
    public void release(SubscriptionSetup setup) throws ProtocolException {
        throw new ProtocolException("No subscription of this session can be released");
    }

    @Override
    public void handle(ControlNotice notice) throws ControllerException {
        throw refused("notice");
    }

    @Override
    public void handle(ControlCommand command) throws ControllerException {
        throw refused("control request");
    }

    @Override
    public Dispatcher open(SafeString target, String name, int id) throws ControllerException {
        throw refused("stream");
    }

    @Override
    public Dispatcher open(SafeString target, boolean flag) throws ControllerException {
        throw refused("stream");
    }

    /** No client session is behind it: the requests that would need one are refused. */
    @Override
    public Session getSession() {
        return null;
    }

    private ControllerException refused(String request) {
        return new ControllerException("This session takes no " + request);
    }
}
