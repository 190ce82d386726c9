package com.soldanor.registry;

/** Thrown when a singleton cannot be built, from its configuration or otherwise (see SingletonException). */
public class ConfigurationException extends Exception {

    public ConfigurationException(String message) {
        super(message);
    }
}
