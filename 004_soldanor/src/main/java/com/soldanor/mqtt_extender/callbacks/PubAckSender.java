package com.soldanor.mqtt_extender.callbacks;

import com.soldanor.mqtt_client.client.StatusListener;
import com.soldanor.mqtt_client.packet.PubAck;
import com.soldanor.mqtt_extender.json.packet.JPubAck;

/**
 * Respond to a {@code Publish} received with QoS1 with a {@link PubAck} packet to complete the publish flow. 
 * 
 *
 */
class PubAckSender implements ResponseHandler<JPubAck> {
	
	private final StatusListener output;
	private final PacketListener handler;


	PubAckSender(PacketListener handler, StatusListener output) {
		this.handler = handler;
		this.output = output;
	}
	
	
	@Override
	public void handle(JPubAck packet) {
		output.onPacketReceived(new PubAck(packet.getPacketId()));
	}
}
