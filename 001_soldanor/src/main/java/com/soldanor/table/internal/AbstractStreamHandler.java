package com.soldanor.table.internal;

/** Thrown when a stream cannot be opened. */
public class AbstractStreamHandler extends Exception {

    public AbstractStreamHandler(String message) {
        super(message);
    }
}
