/*
 * Four immutable flags telling the session, after a read, whether to shut down, send, close or
 * count the exchange finished; built through Results.status because the constructor is
 * package-private.
 */
package com.soldanor.net.channel.result;

/** What the connection asks of its session after a read. */
public final class ReadStatus {

    public final boolean shutdown;

    public final boolean send;

    public final boolean close;

    public final boolean finished;

    ReadStatus(boolean shutdown, boolean send, boolean close, boolean finished) {
        this.shutdown = shutdown;
        this.send = send;
        this.close = close;
        this.finished = finished;
    }

    @Override
    public String toString() {
        return "shutdown=" + shutdown + " send=" + send + " close=" + close + " finished=" + finished;
    }
}
