package com.soldanor.net.server;

/** A connection could not be handed to a session. */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }
}
