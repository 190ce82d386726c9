/*
 * Sends an MQTT PubRel over the connection given at construction whenever a JSON PUBREL is
 * accepted.
 */
package com.soldanor.mqtt_extender.handlers;

import com.soldanor.mqtt_client.connection.MqttConnection;
import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_client.packet.PubRel;
import com.soldanor.mqtt_extender.json.packet.JPubRel;

class PubRelHandler implements ResultHandler<JPubRel> {

	final MqttConnection sender;
	final PubRec pubRec;
	final PublishRelay owner;

	PubRelHandler(PublishRelay o, MqttConnection s, PubRec pr) {
		owner = o;
		sender = s;
		pubRec = pr;
	}
	
	@Override
	public void accept(JPubRel t) {
		// The id is read from the stored PubRec, so the release reuses that packet's id; the
		// incoming packet's contents are not read.
		PubRel pubRel = new PubRel(pubRec.getId());
		sender.send(pubRel);
	}

}
