package com.soldanor.mqtt_client.client;

import java.net.URI;

import javax.net.ssl.SSLEngine;

/**
 * Used to provide the transport layer
 * with an {@link SSLEngine} for establishing a secure connection.
 */
public interface SslEngineProvider {
    /**
     * Asks the implementation for a new {@link SSLEngine} instance.
     * 
     * @param uri The URI provided by the caller.
     * @return The SSLEngine that allows to secure the connection.
     */
    public SSLEngine createSslEngine(URI uri);
    
    /**
     * Assigns a name to the provider, mainly to facilitate debug printouts.
     * 
     * @return The name of the provider.
     */
    public String getName();
}
