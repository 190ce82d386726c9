/*
 * Unchecked exception holding only a message; existing IllegalArgumentException handlers also
 * catch it.
 */
package com.soldanor.mqtt_extender.item;

public class MqttArgumentException extends IllegalArgumentException {

    private static final long serialVersionUID = 1L;


    public MqttArgumentException(String message) {
        super(message);
    }

}
