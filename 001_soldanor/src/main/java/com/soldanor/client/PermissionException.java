package com.soldanor.client;

/** A client's request refused because the client is not permitted to make it. */
public class PermissionException extends RequestFailedException {
    public PermissionException(String message, RequestMode reason) {
        super(message, reason);
    }
}
