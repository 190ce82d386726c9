package com.soldanor.net.channel;

import com.soldanor.timer.Message;

/** Runs the closing of a session on the worker group the session belongs to. */
class DeferredClose extends Message {

    private final ChannelSession session;

    private final boolean noMoreInput;

    private final boolean fromRemote;

    private final Runnable onDone;

    DeferredClose(ChannelSession session, boolean live, boolean noMoreInput, boolean fromRemote, Runnable onDone) {
        super(live);
        this.session = session;
        this.noMoreInput = noMoreInput;
        this.fromRemote = fromRemote;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        ChannelSession.runHandleClose(session, noMoreInput, fromRemote, onDone);
    }
}
