package com.soldanor.mqtt_client.transport.pool;

public interface HandlerProvider {
	/**
	 * Provides the packet handler.
	 * 
	 * @return An instance of {@link PacketHandler}.
	 */
	public PacketHandler getPacketHandler();
}
