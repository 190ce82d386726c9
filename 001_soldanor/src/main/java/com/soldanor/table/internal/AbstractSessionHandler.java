package com.soldanor.table.internal;

/** Thrown when an adapter set cannot be bound to the sessions. */
public class AbstractSessionHandler extends Exception {

    public AbstractSessionHandler(String message) {
        super(message);
    }
}
