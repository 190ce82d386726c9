package com.soldanor.mqtt_client.client;

/**
 * Kinds of {@link ConnectionStatus}.
 */
public enum ErrorType {
    NONE,
    PEER_CLOSED,
    NO_PING_RESP,
    IO,
    BROKER_CONNECTION,
    GENERIC,
    WRONG_PARAMS
}
