/*
 * Lists the connection option keys, each with a default value that may be null; ConnectOptions
 * reads them by key and casts each value to its type.
 */
package com.soldanor.mqtt_client;

/**
 * The options of a connection, with their default values.
 */
public enum ConnectOption {
    PROTOCOL_LEVEL(4),
    USERNAME(null),
    PASSWORD(null),
    WILL_MESSAGE(null),
    CLEAN_SESSION(true),
    KEEP_ALIVE(60),
    CONNECTION_TIMEOUT(30),
    SECURITY_CONTEXT(null);

    private final Object defaultValue;

    ConnectOption(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
