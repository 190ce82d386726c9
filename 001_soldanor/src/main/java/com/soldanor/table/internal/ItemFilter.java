package com.soldanor.table.internal;

/** Thrown when the metadata adapter fails on a session's request; the adapter's own exception is the cause. */
public class ItemFilter extends Exception {

    public ItemFilter(String message) {
        super(message);
    }
}
