package com.soldanor.client;


/** The connection a client's request came on failed while serving it. */
public class ConnectionException extends com.soldanor.net.errors.ConnectionException {
    public ConnectionException(String message) {
        super(message);
    }
}
