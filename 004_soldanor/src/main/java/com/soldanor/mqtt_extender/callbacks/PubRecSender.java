package com.soldanor.mqtt_extender.callbacks;

import com.soldanor.mqtt_client.client.StatusListener;
import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_extender.json.packet.JPubRec;

/**
 * Answers a QoS 2 {@code Publish} with a {@link PubRec} once the client received it.
 */
class PubRecSender implements ResponseHandler<JPubRec> {

	private final StatusListener output;
	private final PacketListener handler;

	PubRecSender(PacketListener handler, StatusListener output) {
		this.handler = handler;
		this.output = output;
	}

	@Override
	public void handle(JPubRec packet) {
		output.onPacketReceived(new PubRec(packet.getPacketId()));
	}
}
