package com.soldanor.net.channel.ssl;

import com.soldanor.net.channel.result.ReadStatus;

/** Result of moving received bytes into a connection; closed tells the read failed or the peer closed. */
public class ReadResult extends FrameOutcome {

    public final boolean closed;

    public final boolean overrun;

    public ReadResult(boolean closed, boolean overrun, ReadStatus status) {
        super(closed, status);
        this.closed = closed;
        this.overrun = overrun;
    }
}
