package com.soldanor.timer;

import com.soldanor.init.Logger;

/** The logger of the timer package. */
final class LogManager {
    private static final Logger log = Logger.getLogger("com.soldanor.timer");

    static Logger getLog() {
        return log;
    }
}
