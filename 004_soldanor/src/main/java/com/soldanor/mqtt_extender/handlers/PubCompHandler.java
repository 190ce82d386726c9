/*
 * Sends an MQTT PubComp over the connection given at construction whenever a JSON PUBCOMP is
 * accepted.
 */
package com.soldanor.mqtt_extender.handlers;

import com.soldanor.mqtt_client.connection.MqttConnection;
import com.soldanor.mqtt_client.packet.PubComp;
import com.soldanor.mqtt_extender.json.packet.JPubComp;

class PubCompHandler implements ResultHandler<JPubComp> {

	final MqttConnection sender;
	final PublishRelay owner;
	final int packetId;

	PubCompHandler(PublishRelay o, MqttConnection s, int p) {
		owner = o;
		sender = s;
		packetId = p;
	}
	
	@Override
	public void accept(JPubComp t) {
		// The id comes from the constructor, not from the incoming packet, whose contents are not
		// read.
		PubComp pubComp = new PubComp(packetId);
		sender.send(pubComp);
	}

}
