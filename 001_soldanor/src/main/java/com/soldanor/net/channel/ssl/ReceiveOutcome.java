/*
 * Abstract base for outcomes of handing bytes to a connection. It holds three flags fixed at
 * construction: completion is public, while the shutdown and close requests are read through
 * accessors. WriteResult is the subclass shown.
 */
package com.soldanor.net.channel.ssl;

/** What handing bytes to a connection came to. */
public abstract class ReceiveOutcome {

    public final boolean complete;

    private final boolean shutdown;

    private final boolean close;

    protected ReceiveOutcome(boolean complete, boolean shutdown, boolean close) {
        this.complete = complete;
        this.shutdown = shutdown;
        this.close = close;
    }

    public boolean shutdownRequested() {
        return shutdown;
    }

    public boolean closeRequested() {
        return close;
    }

    @Override
    public String toString() {
        return "complete=" + complete + " shutdown=" + shutdown + " close=" + close;
    }
}
