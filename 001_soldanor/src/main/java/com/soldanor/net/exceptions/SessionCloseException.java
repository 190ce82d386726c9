package com.soldanor.net.exceptions;

/** The session was closed while an operation on it was going on. */
public class SessionCloseException extends Exception {

    public SessionCloseException(String message) {
        super(message);
    }
}
