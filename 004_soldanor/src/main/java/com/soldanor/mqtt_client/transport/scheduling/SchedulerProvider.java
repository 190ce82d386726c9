package com.soldanor.mqtt_client.transport.scheduling;

/**
 * Holds the inbound and outbound {@link ConnectionStore} instances.
 */
public interface SchedulerProvider {
	/**
	 * The store used for inbound packets.
	 * 
	 * @return An instance of {@link ConnectionStore}.
	 */
	public ConnectionStore getInbound();
	/**
	 * The store used for outbound packets.
	 * 
	 * @return An instance of {@link ConnectionStore}.
	 */
	public ConnectionStore getOutbound();
}
