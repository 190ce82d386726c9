/*
 * Turns a JSON PubRec callback into a client PubRec packet with the same packet id, and passes it
 * to the acknowledger given at construction.
 */
package com.soldanor.mqtt_extender.callback;

import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_extender.json.packet.JPubRec;

class PubRecHandler implements PacketCallback<JPubRec> {
	final Connection owner;
	final com.soldanor.mqtt_client.client.PacketAcknowledger client;

	PubRecHandler(Connection owner,
			com.soldanor.mqtt_client.client.PacketAcknowledger client) {
		this.owner = owner;
		this.client = client;
	}

	@Override
	public void onPubRec(JPubRec packet) {
		PubRec pubRec = new PubRec(packet.getPacketId());
		client.acknowledge(pubRec);
	}

}
