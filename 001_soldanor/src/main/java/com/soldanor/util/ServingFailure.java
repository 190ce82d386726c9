package com.soldanor.util;

import com.soldanor.init.Level;
import com.soldanor.init.Logger;

/**
 * A failure in serving a request that the server reports to the client as an internal error and
 * writes to its log, with its stack trace unless built without.
 */
public class ServingFailure extends Exception {
    private final boolean withTrace;

    public ServingFailure(String message) {
        this(message, true);
    }

    public ServingFailure(String message, boolean withTrace) {
        super(message);
        this.withTrace = withTrace;
    }

    /** Writes message followed by this failure's message. */
    public void report(Logger logger, Level level, String message) {
        logger.log(level, message + getMessage(), null, withTrace ? this : null);
    }
}
