package com.soldanor.kext.providers;

import com.soldanor.init.ConfigurationException;

/**
 * <P>
 * Exception thrown by providers to signal an error in the configuration.
 * </P>
 */
public class KextConfigurationException extends ConfigurationException {

    private static String defaultMessage;
    
    static {
        if (getDefaultMessage() == null)
            setDefaultMessage("");
    }
    
    /**
     * Builds an exception with a message.
     * 
     * @param message a human-understandable message describing the kind of error 
     * occurred.
     */
    public KextConfigurationException(String message) {
        super(message);
    }

    /**
     * Builds an exception with an inner cause.
     */
    public KextConfigurationException(Exception e) {
        super(e);
    }

    public static void setDefaultMessage(String defaultMessage) {
        KextConfigurationException.defaultMessage = defaultMessage;
    }

    public static String getDefaultMessage() {
        return defaultMessage;
    }
}
