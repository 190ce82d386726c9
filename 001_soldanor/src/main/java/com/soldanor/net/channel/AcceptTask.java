package com.soldanor.net.channel;

import com.soldanor.net.server.ConnectionException;
import com.soldanor.timer.Message;

import java.nio.channels.SocketChannel;

/** Sets up an accepted connection off the accept thread, as the proxy header has to be read first. */
class AcceptTask extends Message {

    private final ConnectionAcceptor acceptor;

    private final String name;

    private final SocketChannel channel;

    AcceptTask(ConnectionAcceptor acceptor, Object diagnostics, String name, boolean live, SocketChannel channel) {
        super(live);
        this.acceptor = acceptor;
        this.name = name;
        this.channel = channel;
    }

    @Override
    public void run() {
        try {
            acceptor.handleConnection(channel);
        } catch (ConnectionException e) {
            AbstractAcceptor.log.error("Cannot set up a connection " + name, e);
        }
    }
}
