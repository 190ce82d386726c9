package com.soldanor.session2;

import com.soldanor.util.timer.ScheduledTask;

/** Ends the wait of a stream connection for its next message once its deadline has passed. */
class TimeoutTask extends ScheduledTask {
    private final StreamConnectionHandler handler;

    TimeoutTask(StreamConnectionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run(long deadline) {
        StreamConnectionHandler.timeoutAt(handler, deadline);
    }
}
