package com.soldanor.interfaces.metadata;

/** Thrown when an item group cannot be resolved into items. */
public class ItemsException extends Exception {

    public ItemsException(String message) {
        super(message);
    }
}
