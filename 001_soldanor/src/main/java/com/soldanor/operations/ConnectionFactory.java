/*
 * Stands in as a ControlSession bound to one SessionContext owner. Its status queries return fixed
 * values, both createConnection overloads return null, and only handler and controller creation
 * build objects. createHandler wraps the owner in a StreamHandler. controllerFor hands the given
 * buffer to a NoOpHandler that discards requests. getOwner exposes the owner's user name as a
 * Principal.
 */
package com.soldanor.operations;

import com.soldanor.client.SessionContext;
import com.soldanor.session2.ConnectionHandle;
import com.soldanor.session2.Handler;
import com.soldanor.session.api.ControlSession;
import com.soldanor.session.api.SessionController;
import com.soldanor.session.SessionStatus;
import com.soldanor.session2.buffer.SessionBuffer;

import java.security.Principal;

public class ConnectionFactory implements ControlSession {

    private final SessionContext owner;


    public ConnectionFactory(SessionContext owner) {
        super();

        this.owner = owner;
    }

    @Override
    public SessionStatus getConfig() {
        return SessionStatus.INTERNAL;
    }

    @Override
    public boolean isClosing() {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public ConnectionHandle createConnection(long bufferId, boolean semanticAware) {
        return null;
    }

    @Override
    public Handler createHandler(long actionId1, long actionId2) {
        // Both ids are ignored, and each call returns a new StreamHandler over the same owner.
        return new StreamHandler(this.owner);
    }

    @Override
    public ConnectionHandle createConnection(float k) {
        return null;
    }

    @Override
    public SessionController controllerFor(SessionBuffer successor) {
        return new NoOpHandler(this, successor);
    }

    /** The user the server opened its own session for. */
    @Override
    public Principal getOwner() {
        // The lambda is Principal's getName, so owner.getUser().name is read anew on every getName
        // call rather than captured here.
        return () -> owner.getUser().name;
    }

    @Override
    public boolean isExclusive() {
        return false;
    }

    @Override
    public boolean isClearSnapshotUnsupported() {
        return false;
    }

}
