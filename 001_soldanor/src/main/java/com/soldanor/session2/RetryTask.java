package com.soldanor.session2;

import com.soldanor.util.timer.ScheduledTask;

/** Tries again the rebind of a stream connection once the deadline of its request has come. */
class RetryTask extends ScheduledTask {
    private final StreamConnectionHandler handler;

    RetryTask(StreamConnectionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run(long token) {
        handler.tryRebind(token, false);
    }
}
