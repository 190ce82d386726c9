package com.soldanor.net.channel.ssl;

/** Result of a write on a connection: closed tells all the bytes were written. */
public class WriteResult extends ReceiveOutcome {

    public final boolean closed;

    private final boolean consumed;

    private final boolean produced;

    public WriteResult(boolean closed, boolean consumed, boolean produced, boolean close) {
        super(closed, consumed, close);
        this.closed = closed;
        this.consumed = consumed;
        this.produced = produced;
    }

    public boolean consumed() {
        return consumed;
    }

    public boolean produced() {
        return produced;
    }
}
