package com.soldanor.core;

/** The configuration failure (see com.soldanor.init.ConfigurationException) met while serving a request. */
public class ConfigurationException extends com.soldanor.init.ConfigurationException {
    public ConfigurationException(String message) {
        super(message);
    }
}
