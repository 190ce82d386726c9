package com.soldanor.table.internal;

/** Thrown when an update cannot be delivered to a subscription. */
public class AbstractSubscriptionHandler extends Exception {

    public AbstractSubscriptionHandler(String message) {
        super(message);
    }
}
