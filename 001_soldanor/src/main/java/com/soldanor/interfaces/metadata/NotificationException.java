package com.soldanor.interfaces.metadata;

/** Thrown when a metadata adapter refuses a notification about a session or a subscription. */
public class NotificationException extends Exception {

    public NotificationException(String message) {
        super(message);
    }
}
