package com.soldanor.table.internal;

/** Thrown when a client request cannot be handled. */
public class AbstractRequestHandler extends RuntimeException {

    public AbstractRequestHandler(String message) {
        super(message);
    }
}
