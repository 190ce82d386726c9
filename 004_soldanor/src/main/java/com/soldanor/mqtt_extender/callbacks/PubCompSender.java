package com.soldanor.mqtt_extender.callbacks;

import com.soldanor.mqtt_client.client.StatusListener;
import com.soldanor.mqtt_client.packet.PubComp;
import com.soldanor.mqtt_extender.json.packet.JPubComp;

/**
 * Answers a {@code PubRel} with a {@link PubComp} once the client completed the QoS 2 flow.
 */
class PubCompSender implements ResponseHandler<JPubComp> {

	private final StatusListener output;
	private final PacketListener handler;
	private final int packetId;

	PubCompSender(PacketListener handler, StatusListener output, int packetId) {
		this.handler = handler;
		this.output = output;
		this.packetId = packetId;
	}

	@Override
	public void handle(JPubComp packet) {
		output.onPacketReceived(new PubComp(packetId));
	}
}
