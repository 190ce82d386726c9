package com.soldanor.init;

/** A mandatory configuration key that the configuration lacks; the message names the key. */
public class ProxyLookupException extends ConfigurationException {
    public ProxyLookupException(String message) {
        super(message);
    }
}
