package com.soldanor.timer;

import com.soldanor.init.Logger;

/** A worker group whose threads, once started, stay for the life of the group. */
class StreamWorker extends TimedWorker {

    StreamWorker(BaseContext context, int minThreads, int threadLimit, Long session, Logger logger) {
        super(context, minThreads, threadLimit, session, 0, logger);
    }
}
