package com.soldanor.table.internal;

/** Thrown when a session cannot recover its connection. */
public class AbstractRecoveryHandler extends Exception {

    public AbstractRecoveryHandler(String message) {
        super(message);
    }
}
