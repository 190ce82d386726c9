package com.soldanor.core;

/** A protocol failure of a named request. */
public class RequestException extends ProtocolException {
    public RequestException(String requestName, String message) {
        super(requestName, message, null);
    }

    public RequestException(String requestName, Throwable cause) {
        super(requestName, cause.getMessage(), cause);
    }
}
