package com.soldanor.mqtt_client.transport.scheduling;

import com.soldanor.mqtt_client.buffer.PacketBuffer;

/**
 * Holds a {@link PacketBuffer}.
 */
public interface ConnectionStore {
	/**
	 * The {@link PacketBuffer} instance held by the store.
	 * 
	 * @return The {@link PacketBuffer} instance.
	 */
	public PacketBuffer getHandler();
	/**
	 * Sets the {@link PacketBuffer} instance.
	 *
	 * @param handler The {@link PacketBuffer} instance.
	 */
	public void setHandler(PacketBuffer handler);
}
