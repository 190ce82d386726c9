package com.soldanor.subscription;

/** A subscription the state of the session or its rules do not allow. */
public class SubscriptionNotAllowedException extends KeyNotFoundException {
    public SubscriptionNotAllowedException(String message, ErrorCode errorCode) {
        super(message, errorCode);
    }
}
