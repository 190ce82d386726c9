package com.soldanor.operations;

import com.soldanor.session2.ConnectionHandle;
import com.soldanor.session2.Handler;
import com.soldanor.session.api.ControlSession;
import com.soldanor.session.api.SessionController;
import com.soldanor.server.buffer.Processor;
import com.soldanor.session.SessionStatus;

public class ConnectionFactory implements ControlSession {

    private final SessionContext owner;


    public ConnectionFactory(SessionContext owner) {
        super();

        this.owner = owner;
    }

    @Override
    public SessionStatus getStatus() {
        return SessionStatus.INTERNAL;
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    @Override
    public boolean isRetained() {
        return false;
    }

    @Override
    public boolean isSticky() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public ConnectionHandle createBuffer(long bufferId, boolean semanticAware) {
        return null;
    }

    @Override
    public Handler createStream(long actionId1, long actionId2) {
        return new StreamHandler(this.owner);
    }

    @Override
    public ConnectionHandle createLimiter(float k) {
        return null;
    }

    @Override
    public SessionController createHandler(Processor successor) {
        return new NoOpHandler(this, successor);
    }

}
