package com.soldanor.session2;


/** A session whose stream could not be started. */
public class SessionStartException extends StreamException {
    public SessionStartException(String message) {
        super(message);
    }
}
