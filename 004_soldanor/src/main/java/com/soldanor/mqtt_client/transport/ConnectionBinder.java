package com.soldanor.mqtt_client.transport;

import com.soldanor.mqtt_client.client.Client;

/**
 * Callback used for binding the transport layer to the protocol,
 * through its {@link ProtocolListener}.
 * 
 */
public interface ConnectionBinder {
	/**
	 * Binds a {@link ProtocolListener} to the transport layer.
	 * 
	 * @param protocolListener The {@link ProtocolListener} to be bound to the transport.
	 * @param options The {@link Client} for the binding.
	 */
	void bind(ProtocolListener protocolListener, Client options);
}
