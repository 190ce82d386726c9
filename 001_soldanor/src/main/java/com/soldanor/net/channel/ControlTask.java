/*
 * Half-closes a session's socket channel, shutting down either output or input as the
 * ControlRequest says. OutputQueue runs it through submitControl, so it executes in order with the
 * session's sends.
 */
package com.soldanor.net.channel;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/** Shuts down one direction of a connection. */
class ControlTask implements Runnable {

    private final ChannelSession session;

    private final SocketChannel channel;

    private final ControlRequest request;

    ControlTask(ChannelSession session, SocketChannel channel, ControlRequest request) {
        this.session = session;
        this.channel = channel;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            if (request.shutdownOutput) {
                channel.shutdownOutput();
            } else {
                channel.shutdownInput();
            }
        } catch (IOException e) {
            ChannelSession.getDebugLogger().debug("Cannot shut down " + (request.shutdownOutput ? "output" : "input"), e);
        }
    }
}
