package com.soldanor.client.items;


/** The items a client asked for can not be served. */
public class ItemException extends Exception {
    public ItemException(String message) {
        super(message);
    }
}
