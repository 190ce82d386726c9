package com.soldanor.net.errors;

/** The connection to a remote peer could not be made or was lost. */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
