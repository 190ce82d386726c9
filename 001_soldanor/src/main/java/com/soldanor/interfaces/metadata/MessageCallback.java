package com.soldanor.interfaces.metadata;

/** Told by an asynchronous metadata adapter how a client's message it was handed came out. */
public interface MessageCallback {

    /** The message was handled. */
    void onDone();

    /**
     * The message was refused (a CreditsException, whose code and message go to the client) or
     * could not be handled (a NotificationException or any other).
     */
    void onFailure(Exception cause);
}
