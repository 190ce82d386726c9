package com.soldanor.init;

/** A failure of the server in carrying out a request. */
public class ServerException extends Exception {
    public ServerException(String message) {
        super(message);
    }
    public ServerException(String message, Throwable cause) {
        super(message, cause);
    }
}
