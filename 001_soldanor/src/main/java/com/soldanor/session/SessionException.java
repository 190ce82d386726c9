package com.soldanor.session;

import com.soldanor.util.ServingFailure;

/**
 * A session operation that failed: an internal failure (written to the log with its stack trace or
 * without), or an operation on a session already closed, with the code it closed with and its id.
 */
public class SessionException extends ServingFailure {
    private final int code;
    private final String sessionId;

    public SessionException(String message, boolean withTrace) {
        super(message, withTrace);
        this.code = 0;
        this.sessionId = null;
    }

    public SessionException(int code, String message, String sessionId) {
        super(message, false);
        this.code = code;
        this.sessionId = sessionId;
    }
}
