package com.soldanor.session2;

import com.soldanor.util.timer.ScheduledTask;

/** Finishes the rebind of a stream connection once the time it had to wait for has come. */
class RebindTask extends ScheduledTask {
    private final StreamConnectionHandler handler;

    RebindTask(StreamConnectionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run(long token) {
        handler.tryFinish(token, false);
    }
}
