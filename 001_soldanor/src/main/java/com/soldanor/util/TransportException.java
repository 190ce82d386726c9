package com.soldanor.util;

/** A failure of the connection a request came on. */
public class TransportException extends Exception {
    public TransportException(String message) {
        super(message);
    }
}
