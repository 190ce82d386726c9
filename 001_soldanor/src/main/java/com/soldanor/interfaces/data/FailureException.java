package com.soldanor.interfaces.data;

/** Thrown when a data adapter fails while handling a request. */
public class FailureException extends Exception {

    public FailureException(String message) {
        super(message);
    }
}
