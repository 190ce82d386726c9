/*
 * Turns a broker acknowledgement of a publish into a JSON reply: when onAck fires, the stored
 * request's packet is encoded with JsonEncoder and handed to MqttItem.forwardPublishAck for the
 * stored item.
 */
package com.soldanor.mqtt_extender.ack;

import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_extender.json.encoding.JsonEncoder;
import com.soldanor.mqtt_extender.math.AckListener;
import com.soldanor.mqtt_extender.math.PublishRequest;

class PublishRelay implements AckListener<Publish> {

	/* ------------------------
	 *        fields, package
	 * ------------------------
	 */

	final MqttItem  item;
	final PublishRequest request;

	/* -------------------------
	 *        constructors
	 * -------------------------
	 */

	PublishRelay(MqttItem item, PublishRequest request) {
		this.item = item;
		this.request = request;
	}

	/* ------------------------
	 *        methods, public
	 * ------------------------
	 */

	@Override
	public void onAck(Publish message) {
		// The JSON is built from the request held since construction, not from the acknowledging
		// message; false is passed through as given.
		MqttItem.forwardPublishAck(item, JsonEncoder.encode(request.getPacket()), false);
	}
}
