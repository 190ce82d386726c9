package com.soldanor.init;

/** A wrong or missing setting in the server's configuration. */
public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
    public ConfigurationException(Exception cause) {
        super(cause);
    }
}
