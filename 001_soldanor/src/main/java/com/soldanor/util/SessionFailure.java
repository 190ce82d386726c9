package com.soldanor.util;

/** A failure of a remote session, ending it. */
public class SessionFailure extends Exception {
    public SessionFailure(String message) {
        super(message);
    }
}
