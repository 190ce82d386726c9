package com.soldanor.mqtt_client.persistence;

/**
 * Supplies access to a persistence backend for stored MQTT messages.
 */
public interface PersistenceSource {

    /** Returns the configured persistence store. */
    PersistenceStore getPersistence();
}
