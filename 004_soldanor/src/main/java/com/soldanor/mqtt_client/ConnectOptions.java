/*
 * Wraps an EnumMap of option values and exposes typed getters that cast each entry. The map
 * reference is stored as passed, and getOptions hands same-package code that same live map.
 */
package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.client.SslEngineProvider;
import com.soldanor.mqtt_client.packet.Message;

import java.util.EnumMap;

/**
 * The options of a connection, built with {@link ConnectOptionsBuilder}. Times are in seconds.
 */
public final class ConnectOptions {

    private final EnumMap<ConnectOption, Object> options;

    ConnectOptions(EnumMap<ConnectOption, Object> options) {
        this.options = options;
    }

    static EnumMap<ConnectOption, Object> getOptions(ConnectOptions connectOptions) {
        return connectOptions.options;
    }

    public String getUsername() {
        return (String) options.get(ConnectOption.USERNAME);
    }

    public String getPassword() {
        return (String) options.get(ConnectOption.PASSWORD);
    }

    public Message getWillMessage() {
        return (Message) options.get(ConnectOption.WILL_MESSAGE);
    }

    /**
     * Unboxing throws NullPointerException when the map holds no value for the key. A value of
     * another type throws ClassCastException.
     */
    public boolean isCleanSession() {
        return (Boolean) options.get(ConnectOption.CLEAN_SESSION);
    }

    /**
     * Same unboxing rule as isCleanSession; the default values are in ConnectOption.
     */
    public int getKeepAlive() {
        return (Integer) options.get(ConnectOption.KEEP_ALIVE);
    }

    /**
     * In seconds like the keep-alive; a missing entry throws NullPointerException on unboxing.
     */
    public int getConnectionTimeout() {
        return (Integer) options.get(ConnectOption.CONNECTION_TIMEOUT);
    }

    public SslEngineProvider getSecurityContext() {
        return (SslEngineProvider) options.get(ConnectOption.SECURITY_CONTEXT);
    }

    @Override
    public String toString() {
        return options.toString();
    }
}
