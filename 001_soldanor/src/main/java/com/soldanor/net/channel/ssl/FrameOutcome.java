package com.soldanor.net.channel.ssl;

import com.soldanor.net.channel.result.ReadStatus;

/** What a read on a connection came to and what the session has to do next. */
public abstract class FrameOutcome {

    public final boolean failed;

    public final boolean finished;

    private final ReadStatus status;

    protected FrameOutcome(boolean failed, ReadStatus status) {
        this.failed = failed;
        this.status = status;
        this.finished = status != null && status.finished;
    }

    public boolean needsShutdown() {
        return status != null && status.shutdown;
    }

    public boolean needsSend() {
        return status != null && status.send;
    }

    public boolean needsClose() {
        return status != null && status.close;
    }

    @Override
    public String toString() {
        return "failed=" + failed + " " + status;
    }
}
