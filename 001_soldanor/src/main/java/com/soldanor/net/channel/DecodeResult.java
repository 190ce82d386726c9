package com.soldanor.net.channel;

/** The state of the input of a session: whether a read is being worked on and what came of the last ones. */
public class DecodeResult {

    final ChannelConnection connection;

    private volatile boolean pending = false;

    private volatile boolean reused = false;

    private volatile int updates = 0;

    public DecodeResult(ChannelConnection connection) {
        this.connection = connection;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /** Records whether the input buffer still held bytes of an earlier read. */
    public void markReused(boolean reused) {
        this.reused = reused;
    }

    public boolean isReused() {
        return reused;
    }

    /** Counts a piece of input handed to the session. */
    public void update() {
        updates++;
    }

    public int getUpdates() {
        return updates;
    }
}
