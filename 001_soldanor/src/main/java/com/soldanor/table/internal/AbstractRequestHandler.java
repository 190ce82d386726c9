package com.soldanor.table.internal;

/** Thrown when a client request cannot be handled. */
public class AbstractRequestHandler extends Exception {

    public AbstractRequestHandler(String message) {
        super(message);
    }
}
