/*
 * Acknowledgement handler for subscribe requests. When the SUBACK arrives, it builds JSON and
 * forwards it through ClientConnection.forwardSubAck.
 */
package com.soldanor.mqtt_extender.session.adapter;

import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_extender.session3.AckHandler;
import com.soldanor.mqtt_extender.session3.PendingState;
import com.soldanor.mqtt_extender.json.codec.JsonCodec;
import com.soldanor.mqtt_extender.json.packet.JSubAck;

/**
 * Forwards a SUBACK to the connection as JSON.
 */
class SubAckHandler implements AckHandler<SubAck> {

	SubAckHandler(ClientConnection adapter, PendingState subscription) {
		this.adapter = adapter;
		this.subscription = subscription;
	}
	
	@Override
	public void onAck(SubAck ack) {
		// Pairs the request kept by the state captured at construction with the ack's return
		// codes, tying each reply to its originating request.
		JSubAck json = new JSubAck(subscription.getRequest(), ack.returnCodes());
		String jsonText = JsonCodec.encode(json);
		ClientConnection.forwardSubAck(adapter, jsonText, false);
	}
	
	final ClientConnection adapter;
	final PendingState subscription;
}
