/*
 * Runs a listener's accept loop on its own named thread. An AcceptorException ending the loop is
 * logged with the listener's name.
 */
package com.soldanor.net.channel;

/** Runs the accept loop of a listener. */
class AcceptThread extends Thread {

    private final ConnectionAcceptor acceptor;

    private final ListenerSettings flags;

    AcceptThread(ConnectionAcceptor acceptor, String name, ListenerSettings flags, String description) {
        super(name);
        this.acceptor = acceptor;
        this.flags = flags;
        // As a daemon, this thread does not keep the JVM running.
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            acceptor.acceptLoop();
        } catch (AcceptorException e) {
            AbstractAcceptor.log.error("Listener " + flags.name + " stopped", e);
        } finally {
            // This is in the finally block, so the acceptor's stop observers run even when
            // acceptLoop throws.
            acceptor.stopped();
        }
    }
}
