package com.soldanor.mqtt_client.transport;

import java.net.URI;

import javax.net.ssl.SSLEngine;

/**
 * Used to provide the transport layer
 * with an {@link SSLEngine} for establishing a secure connection.
 */
public interface SslEngineFactory {
	/**
	 * Asks the implementation for a new {@link SSLEngine} instance.
	 * <p>
	 * It is possible to act as a decorator for a standard {@link SSLEngine} object
	 * or to create a wholly new implementation.
	 * 
	 * @param uri The URI provided by the caller.
	 * @return The SSLEngine that allows to secure the connection.
	 */
	public SSLEngine createSslEngine(URI uri);
	
	/**
	 * Assigns a name to the factory, mainly to facilitate debug printouts.
	 * 
	 * @return The name of the factory.
	 */
	public String getName();
}
