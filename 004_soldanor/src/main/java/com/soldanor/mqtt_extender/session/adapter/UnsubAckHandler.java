/*
 * Acknowledgement handler for unsubscribe requests. On the UNSUBACK it builds a JUnsubAck carrying
 * only the captured state's request id, encodes it as JSON and forwards it to the connection.
 */
package com.soldanor.mqtt_extender.session.adapter;

import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_extender.session3.ActiveState;
import com.soldanor.mqtt_extender.session3.AckHandler;
import com.soldanor.mqtt_extender.json.codec.JsonCodec;
import com.soldanor.mqtt_extender.json.packet.JUnsubAck;

/**
 * Forwards an UNSUBACK to the connection as JSON.
 */
class UnsubAckHandler implements AckHandler<UnsubAck> {

	UnsubAckHandler(ClientConnection adapter, ActiveState ackTarget) {
		this.adapter = adapter;
		this.ackTarget = ackTarget;
	}
	
	@Override
	public void onAck(UnsubAck ack) {
		// The ack's own content is never read; the stored request id alone identifies the reply.
		JUnsubAck json = new JUnsubAck(ackTarget.getRequestId());
		String jsonText = JsonCodec.encode(json);
		ClientConnection.forwardUnsubAck(adapter, jsonText, false);
	}
	
	final ClientConnection adapter;
	final ActiveState ackTarget;

}
