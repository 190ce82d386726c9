/*
 * Turns a broker's SubAck into JSON that carries the original request's id and the ack's return
 * codes, then passes the encoded text to the subscription relay.
 */
package com.soldanor.mqtt_extender.handlers;

import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_extender.core.AckListener;
import com.soldanor.mqtt_extender.core.SubscribeRequest;
import com.soldanor.mqtt_extender.json.codec.JsonCodec;
import com.soldanor.mqtt_extender.json.packet.JSubAck;

class SubAckHandler implements AckListener<SubAck> {
	
	final SubscribeRequest request;
	final SubscriptionRelay owner;
	
	SubAckHandler(SubscriptionRelay o, SubscribeRequest request) {
		owner = o;
		this.request = request;
	}

	@Override
	public void accept(SubAck t) {
		// The request id ties this ack back to the subscribe request that produced it.
		String buf = JsonCodec.encode
		(
			new JSubAck(request.getRequestId(), t.getReturnCodes())
		);
		SubscriptionRelay.forwardSubAck(owner, buf, false);
	}
}
