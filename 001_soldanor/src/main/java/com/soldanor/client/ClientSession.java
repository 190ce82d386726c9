package com.soldanor.client;

import com.soldanor.session.Session;
import com.soldanor.session.SessionListener;

/**
 * The session of a client, opened afresh or on a reconnection, over the transport it came on.
 */
public class ClientSession extends Session {

    private final boolean reconnecting;

    private volatile TransportInfo transport;

    public ClientSession(boolean reconnecting, SessionListener listener) {
        super(listener);
        this.reconnecting = reconnecting;
    }

    public boolean isReconnecting() {
        return reconnecting;
    }

    /** The transport the session came on, or null while it has none. */
    public TransportInfo getTransport() {
        return transport;
    }

    public void setTransport(TransportInfo transport) {
        this.transport = transport;
    }
}
