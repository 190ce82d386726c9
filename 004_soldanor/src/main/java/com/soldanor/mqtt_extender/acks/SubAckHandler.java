/*
 * Relays a broker SubAck to the owning client session: each received packet becomes a JSubAck
 * keyed by the subscription's id, which is serialized to JSON and sent over that session.
 */
package com.soldanor.mqtt_extender.acks;

import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_extender.item.PacketListener;
import com.soldanor.mqtt_extender.item.TopicSubscription;
import com.soldanor.mqtt_extender.json.codec.JsonSerializer;
import com.soldanor.mqtt_extender.json.packet.JSubAck;

/**
 * A handler of {@code SubAck} packets; it builds a {@code
 * JSubAck} and sends it through the owning {@link ClientSession}.
 */
class SubAckHandler implements PacketListener<SubAck> {
    final TopicSubscription owner;

    final ClientSession subscriptionOwner;

    SubAckHandler(final ClientSession subscriptionOwner, final TopicSubscription owner) {
        this.subscriptionOwner = subscriptionOwner;
        this.owner = owner;

    }

    @Override
    public void onPacketReceived(final SubAck subAck) {
        // The id comes from the subscription rather than from the packet, and the return codes are
        // copied unchanged.
        final JSubAck jsubAck = new JSubAck(owner.getId(),
                subAck.getReturnCodes());
        ClientSession.sendMessage(subscriptionOwner, JsonSerializer.serialize(jsubAck),
                false);
    }
}
