package com.soldanor.client.access;


/** A client is refused access to what it asked for. */
public class AccessException extends Exception {
    public AccessException(String message) {
        super(message);
    }
}
