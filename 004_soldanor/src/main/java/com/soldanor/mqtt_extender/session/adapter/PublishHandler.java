/*
 * Acknowledgement handler for publishes. On each ack it encodes the source subscriber's JSON
 * packet and forwards the text through ClientConnection.forwardPublish with the flag false.
 */
package com.soldanor.mqtt_extender.session.adapter;

import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_extender.session3.AckHandler;
import com.soldanor.mqtt_extender.session3.Subscriber;
import com.soldanor.mqtt_extender.json.codec.JsonCodec;

/**
 * Forwards the source's JSON packet to the connection when the publish arrives.
 */
class PublishHandler implements AckHandler<Publish> {

	PublishHandler(ClientConnection adapter, Subscriber source) {
		this.adapter = adapter;
		this.source = source;
	}
	
	@Override
	public void onAck(Publish ack) {
		// The packet is read when the ack arrives, not at construction, so it shows the
		// subscriber's state at that moment.
		String jsonText = JsonCodec.encode(source.getJsonPacket());
		ClientConnection.forwardPublish(adapter, jsonText, false);
	}
	
	final ClientConnection adapter;
	final Subscriber source;
}
