package com.soldanor.mqtt_client.client;

/**
 * Supplies packet ID numbers.
 *
 */
public interface IdSupplier {
    /**
     * Returns the next packet ID.
     * 
     * @return The next available packet ID.
     */
    public Integer getId();
}
