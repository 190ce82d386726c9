/*
 * Answers a received JSON PUBACK by building an MQTT PubAck with the same packet id and sending it
 * on the connection given at construction.
 */
package com.soldanor.mqtt_extender.handlers;

import com.soldanor.mqtt_client.connection.MqttConnection;
import com.soldanor.mqtt_client.packet.PubAck;
import com.soldanor.mqtt_extender.json.packet.JPubAck;

class PubAckHandler implements ResultHandler<JPubAck> {

	final MqttConnection sender;
	final PublishRelay owner;
	
	PubAckHandler(PublishRelay o, MqttConnection s) {
		owner = o;
		sender = s;
	}
	
	@Override
	public void accept(JPubAck t) {
		PubAck pubAck = new PubAck(t.getPacketId());
		sender.send(pubAck);
	}

}
