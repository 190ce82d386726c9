/*
 * Answers an UnsubAck by encoding a JUnsubAck and passing it to MqttItem.forwardUnsubAck for the
 * item given at construction.
 */
package com.soldanor.mqtt_extender.ack;

import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_extender.json.encoding.JsonEncoder;
import com.soldanor.mqtt_extender.json.packet.JUnsubAck;
import com.soldanor.mqtt_extender.math.AckListener;
import com.soldanor.mqtt_extender.math.PollTask;

class UnsubAckForwarder implements AckListener<UnsubAck> {

	/* ------------------------
	 *        fields, package
	 * ------------------------
	 */

	final MqttItem  item;
	final PollTask request;

	/* -------------------------
	 *        constructors
	 * -------------------------
	 */

	UnsubAckForwarder(MqttItem item, PollTask request) {
		this.item = item;
		this.request = request;
	}

	/* ------------------------
	 *        methods, public
	 * ------------------------
	 */

	@Override
	public void onAck(UnsubAck message) {
		// Only the request id from the stored poll task goes into the reply, so the reply is tied
		// to its request by that id rather than by anything in the ack.
		JUnsubAck junsuback = new JUnsubAck(request.getRequestId());
		MqttItem.forwardUnsubAck(item, JsonEncoder.encode(junsuback), false);
	}
}
