package com.soldanor.timer;

import com.soldanor.init.Logger;

/** A worker group whose threads poll the queue briefly and retire when it stays empty. */
class PollWorker extends TimedWorker {

    private static final long POLL_MILLIS = 1000;

    PollWorker(BaseContext context, int minThreads, int threadLimit, Long session, Logger logger) {
        super(context, minThreads, threadLimit, session, POLL_MILLIS, logger);
    }
}
