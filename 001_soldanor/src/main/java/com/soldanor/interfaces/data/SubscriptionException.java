package com.soldanor.interfaces.data;

/** Thrown when a subscription or unsubscription request cannot be fulfilled. */
public class SubscriptionException extends Exception {

    public SubscriptionException(String message) {
        super(message);
    }
}
