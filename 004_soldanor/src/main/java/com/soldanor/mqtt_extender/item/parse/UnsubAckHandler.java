package com.soldanor.mqtt_extender.item.parse;

import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_extender.item.PacketHandler;
import com.soldanor.mqtt_extender.item.UnsubscribeRequest;
import com.soldanor.mqtt_extender.json.codec.JsonEncoder;
import com.soldanor.mqtt_extender.json.packet.JUnsubAck;

/**
 * A handler of {@code UnsubAck} packets; it builds a
 * {@code JUnsubAck} packet and passes it to the owning {@link ItemManager}.
 */
class UnsubAckHandler implements PacketHandler<UnsubAck> {
	final UnsubscribeRequest request;

	final ItemManager owner;

	UnsubAckHandler(final ItemManager owner, final UnsubscribeRequest request) {
		this.owner = owner;
		this.request = request;
	}

	@Override
	public void onPacket(final UnsubAck unsubAck) {
		final JUnsubAck junsubAck = new JUnsubAck(
				request.getRequestId().intValue());
		ItemManager.notifyUnsubAck(owner, JsonEncoder.encode(junsubAck),
				false);
	}
}
