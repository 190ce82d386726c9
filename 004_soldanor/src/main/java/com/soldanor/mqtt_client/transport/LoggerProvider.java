package com.soldanor.mqtt_client.transport;

/**
 * Supplies the client's loggers.
 */
public interface LoggerProvider {
    ResponseCallback getLogger(String name);
}
