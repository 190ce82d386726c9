package com.soldanor.mqtt_extender.callbacks;

import com.soldanor.mqtt_client.ConnectOptions;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The client ids connected to a broker, with the options they connected with.
 */
public class ClientRegistry extends ConcurrentHashMap<String, ConnectOptions> {

    private static final long serialVersionUID = 1L;

    void register(String clientId, ConnectOptions options, boolean connected) {
        if (connected) {
            put(clientId, options);
        } else {
            remove(clientId);
        }
    }
}
