/*
 * Turns a broker's UnsubAck into JSON that holds only the original unsubscribe request's id, then
 * passes the encoded text to the subscription relay.
 */
package com.soldanor.mqtt_extender.handlers;

import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_extender.core.AckListener;
import com.soldanor.mqtt_extender.core.UnsubscribeRequest;
import com.soldanor.mqtt_extender.json.codec.JsonCodec;
import com.soldanor.mqtt_extender.json.packet.JUnsubAck;

class UnsubAckHandler implements AckListener<UnsubAck> {
	
	final UnsubscribeRequest request;
	final SubscriptionRelay owner;
	
	UnsubAckHandler(SubscriptionRelay o, UnsubscribeRequest request) {
		owner = o;
		this.request = request;
	}

	@Override
	public void accept(UnsubAck t) {
		// No field of the UnsubAck itself is encoded; the request id alone marks which unsubscribe
		// this answers.
		String buf = JsonCodec.encode
		(
			new JUnsubAck(request.getRequestId())
		);
		SubscriptionRelay.forwardUnsubAck(owner, buf, false);
	}
}
