package com.soldanor.client;

/** A client's request refused for a reason the client is told, with its status code. */
public class RequestFailedException extends RequestRejectedException {
    private final RequestMode reason;

    public RequestFailedException(String message, RequestMode reason) {
        super(message);
        this.reason = reason;
    }

    public RequestMode getReason() {
        return reason;
    }
}
