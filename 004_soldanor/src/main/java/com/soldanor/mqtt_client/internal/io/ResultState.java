package com.soldanor.mqtt_client.internal.io;

/**
 * Outcome of a decode or write step.
 */
public enum ResultState {
    COMPLETED,
    NEED_DATA,
    NEED_WRITE,
    RETRY,
    CLOSED,
    ERROR
}
