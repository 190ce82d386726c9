package com.soldanor.init;

/** A configuration value that cannot be read as the type asked for. */
public class ProxyConfigException extends ConfigurationException {
    public ProxyConfigException(String message) {
        super(message);
    }
}
