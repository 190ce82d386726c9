package com.soldanor.net.channel;

import java.nio.channels.SocketChannel;

/** Writes out what a session holds for sending, then tells the waiting caller. */
class SendTask implements Runnable {

    private final ChannelSession session;

    private final SocketChannel channel;

    private final TimedResult callback;

    private final TimedResult waiter;

    SendTask(ChannelSession session, SocketChannel channel, TimedResult callback, TimedResult waiter) {
        this.session = session;
        this.channel = channel;
        this.callback = callback;
        this.waiter = waiter;
    }

    @Override
    public void run() {
        if (channel.isOpen()) {
            // an empty piece flushes what an earlier write left pending
            ChannelSession.getInputDecoder(session).accumulate(new byte[0], 0);
        }
        if (waiter.isWaiting()) {
            callback.signal();
        }
    }
}
