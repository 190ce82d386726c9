package com.soldanor.net;

/** The header a proxy puts in front of a connection is malformed. */
public class InvalidHeaderException extends Exception {

    public InvalidHeaderException(String message) {
        super(message);
    }

    public InvalidHeaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
