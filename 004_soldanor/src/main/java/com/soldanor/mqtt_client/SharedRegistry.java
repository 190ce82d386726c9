/*
 * Holds one Registry, created at class initialization, in a package-visible static field.
 */
package com.soldanor.mqtt_client;

public class SharedRegistry {

    /**
     * Shared registry instance.
     */
    static Registry registry;

    static {
        registry = new Registry();
    }
}
