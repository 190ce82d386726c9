package com.soldanor.table.internal;

/** Thrown when a polling request cannot be handled. */
public class AbstractPollingHandler extends Exception {

    public AbstractPollingHandler(String message) {
        super(message);
    }
}
