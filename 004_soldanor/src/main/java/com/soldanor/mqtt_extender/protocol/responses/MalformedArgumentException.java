/*
 * Unchecked exception for a malformed argument; existing IllegalArgumentException catches also
 * catch it.
 */
package com.soldanor.mqtt_extender.protocol.responses;

public class MalformedArgumentException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;
    public MalformedArgumentException(String message) {
        super(message);
    }
}
