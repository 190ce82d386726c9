package com.soldanor.init;

/** A wrong setting met while a component applies its configuration. */
public class ConfigException extends ConfigurationException {
    public ConfigException(String message) {
        super(message);
    }
}
