/*
 * Supplies packet handlers for a client session; each getHandler call builds a new
 * OutboundQoSHandler, so no handler state is shared between calls.
 */
package com.soldanor.mqtt_extender.callback;

import com.soldanor.mqtt_client.OutboundQoSHandler;
import com.soldanor.mqtt_client.dispatch.HandlerProvider;
import com.soldanor.mqtt_client.dispatch.PacketHandler;

class ClientStateFactory implements HandlerProvider {
	final ClientSession owner;

	ClientStateFactory(ClientSession client) {
		this.owner = client;
	}

	@Override
	public PacketHandler getHandler() {
		return new OutboundQoSHandler();
	}
}
