package com.soldanor.client;


/** A client's request that the server refuses. */
public class RequestRejectedException extends Exception {
    public RequestRejectedException(String message) {
        super(message);
    }
}
