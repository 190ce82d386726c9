package com.soldanor.mqtt_extender.callbacks;

import com.soldanor.mqtt_client.client.StatusListener;
import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_client.packet.PubRel;
import com.soldanor.mqtt_extender.json.packet.JPubRel;

/**
 * Respond to a {@link PubRec} received with a {@link PubRel} packet to continue the publish flow with QoS2.
 * 
 *
 */
class PubRelSender implements ResponseHandler<JPubRel> {

	private final PubRec rec;
	private final StatusListener output;
	private final PacketListener handler;


	PubRelSender(PacketListener handler, StatusListener output, PubRec rec) {
		this.handler = handler;
		this.output = output;
		this.rec = rec;
	}


	@Override
	public void handle(JPubRel packet) {
		output.onPacketReceived(new PubRel(rec.getPacketId()));
	}
}
