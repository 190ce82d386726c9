/*
 * Supplies the ConnectionRegistry used to look up connection data by client ID.
 */
package com.soldanor.mqtt_client.transport.errors;

public interface RegistryProvider {
	public ConnectionRegistry getRegistry();
}
