package com.soldanor.mqtt_client.transport.pool;

/**
 * Holds the outbound and inbound {@link ServiceRegistry} instances.
 */
public interface ChannelProvider {
	/**
	 * The registry used for outbound packets.
	 * 
	 * @return An instance of {@link ServiceRegistry}.
	 */
	public ServiceRegistry getOutboundChannel();
	/**
	 * The registry used for inbound packets.
	 * 
	 * @return An instance of {@link ServiceRegistry}.
	 */
	public ServiceRegistry getInboundChannel();
}
