package com.soldanor.mqtt_client.persistence;

/**
 * Checked exception raised when persistence operations fail.
 */
public class MqttPersistenceException extends Exception {
    private static final long serialVersionUID = 2922449356510267289L;

    public static boolean debugEnabled;

    public MqttPersistenceException(final String message) {
        super(message);
    }

    /** Initializes a new instance of the {@link MqttPersistenceException} class that wraps a lower-level error. */
    public MqttPersistenceException(final Throwable cause) {
        super(cause);
    }
}
