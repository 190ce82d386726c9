package com.soldanor.f.listen;

import com.soldanor.session2.RequestException;
import com.soldanor.util.SessionFailure;

/**
 * The link of a remote-peer session to its server: opened once, on the handler of the session's
 * engine, which what comes from the peer then reaches; closed for good.
 */
class PeerConnection {
    private final String serverName;

    private volatile SessionHandler handler;

    private volatile boolean closed;

    PeerConnection(String serverName) {
        this.serverName = serverName;
    }

    String getServerName() {
        return serverName;
    }

    boolean isConnected() {
        return handler != null && !closed;
    }

    /** Opens the link on the handler; with flush, the requests waiting for the session go out now. */
    synchronized void open(SessionHandler handler, boolean flush) throws RequestException, SessionFailure {
        if (closed) {
            throw new SessionFailure("The connection to " + serverName + " is closed");
        }
        if (this.handler != null) {
            throw new RequestException("The connection to " + serverName + " is open already");
        }
        this.handler = handler;
        if (flush) {
            handler.flushQueue();
        }
    }

    void close() {
        closed = true;
    }
}
