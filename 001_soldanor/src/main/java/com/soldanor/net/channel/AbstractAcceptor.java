package com.soldanor.net.channel;

import com.soldanor.init.Logger;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A listener: takes the connections arriving on a configured address and port. */
public abstract class AbstractAcceptor {

    protected static final Logger log = Logger.getLogger("com.soldanor.net.listener");

    protected static final Logger sslLog = Logger.getLogger("com.soldanor.net.listener.tls");

    static final int FAILURE = 1;

    protected final ListenerSettings flags;

    private final List<Runnable> observers = new CopyOnWriteArrayList<Runnable>();

    protected AbstractAcceptor(ListenerSettings flags) {
        this.flags = flags;
    }

    public ListenerSettings getFlags() {
        return flags;
    }

    /** Adds what runs once the listener stops accepting connections. */
    public void addObserver(Runnable observer) {
        observers.add(observer);
    }

    /** The listener stopped accepting connections: its observers run. */
    void stopped() {
        for (Runnable observer : observers) {
            observer.run();
        }
    }

    /** Starts accepting connections. */
    public abstract void start();

    /** A failed accept costs only that connection. */
    protected void onAcceptError(IOException e) {
        log.warn("Failed to accept a connection on " + flags.name, e);
    }
}
