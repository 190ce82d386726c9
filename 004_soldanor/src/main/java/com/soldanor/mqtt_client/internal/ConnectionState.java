package com.soldanor.mqtt_client.internal;

/**
 * States of the client's connection.
 */
public enum ConnectionState {
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    CLOSING,
    CLOSED
}
