package com.soldanor.net.server;

/** The header expected at the start of a connection could not be read. */
public class HandshakeException extends Exception {

    public HandshakeException(String message, Throwable cause) {
        super(message, cause);
    }
}
