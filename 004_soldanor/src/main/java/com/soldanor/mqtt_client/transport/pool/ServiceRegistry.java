package com.soldanor.mqtt_client.transport.pool;

/**
 * Holds a {@link HandlerProvider} for a channel.
 *
 */
public interface ServiceRegistry {
	public HandlerProvider getRegistry();
	public void setRegistry(HandlerProvider registry);
}
