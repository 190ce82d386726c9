/*
 * Answers a received JSON PUBREC by building an MQTT PubRec with the same packet id and sending it
 * on the connection given at construction.
 */
package com.soldanor.mqtt_extender.handlers;

import com.soldanor.mqtt_client.connection.MqttConnection;
import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_extender.json.packet.JPubRec;

class PubRecHandler implements ResultHandler<JPubRec> {

	final MqttConnection sender;
	final PublishRelay owner;
	
	PubRecHandler(PublishRelay o, MqttConnection s) {
		owner = o;
		sender = s;
	}
	
	@Override
	public void accept(JPubRec t) {
		PubRec pubRec = new PubRec(t.getPacketId());
		sender.send(pubRec);
	}

}
