package com.soldanor.table.internal;

/** Thrown when a subscription table cannot be found or changed. */
public class TableException extends Exception {

    public TableException(String message) {
        super(message);
    }
}
