package com.soldanor.net.channel;

import com.soldanor.init.Logger;

import java.io.IOException;

/** A listener: takes the connections arriving on a configured address and port. */
public abstract class AbstractAcceptor {

    protected static final Logger log = Logger.getLogger("com.soldanor.net.listener");

    protected static final Logger sslLog = Logger.getLogger("com.soldanor.net.listener.tls");

    static final int FAILURE = 1;

    protected final Flags flags;

    protected AbstractAcceptor(Flags flags) {
        this.flags = flags;
    }

    /** Starts accepting connections. */
    public abstract void start();

    /** A failed accept costs only that connection. */
    protected void onAcceptError(IOException e) {
        log.warn("Failed to accept a connection on " + flags.name, e);
    }
}
