package com.soldanor.init;

/** A failure handed on to the caller as it is. */
public class Failure extends Exception {
    public Failure(String message) {
        super(message);
    }
    public Failure(String message, Throwable cause) {
        super(message, cause);
    }
}
