package com.soldanor.subscription;

/** A subscription the state of the session or its rules do not allow. */
public class SubscriptionException2 extends KeyNotFoundException {
    public SubscriptionException2(String message, ErrorCode errorCode) {
        super(message, errorCode);
    }
}
