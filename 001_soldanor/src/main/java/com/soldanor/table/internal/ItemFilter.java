package com.soldanor.table.internal;

/** Thrown when an item or its fields fail the subscription's checks. */
public class ItemFilter extends Exception {

    public ItemFilter(String message) {
        super(message);
    }
}
