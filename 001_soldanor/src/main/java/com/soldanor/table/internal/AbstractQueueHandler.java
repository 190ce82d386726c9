package com.soldanor.table.internal;

/** Thrown when an adapter set cannot be handed its request queue. */
public class AbstractQueueHandler extends Exception {

    public AbstractQueueHandler(String message) {
        super(message);
    }
}
