package com.soldanor.mpn.device;

/**
 * The subscription could not be brought into service (its platform refused it or its items could not be
 * subscribed).
 */
public class SubscriptionFailedException extends Exception {

    public SubscriptionFailedException(String message) {
        super(message);
    }
}
