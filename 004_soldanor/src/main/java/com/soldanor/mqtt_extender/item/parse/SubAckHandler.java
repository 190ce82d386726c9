package com.soldanor.mqtt_extender.item.parse;

import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_extender.item.PacketHandler;
import com.soldanor.mqtt_extender.item.SubscribeRequest;
import com.soldanor.mqtt_extender.json.codec.JsonEncoder;
import com.soldanor.mqtt_extender.json.packet.JSubAck;

/**
 * A handler of {@code SubAck} packets; it builds a {@code
 * JSubAck} packet and passes it to the owning {@link ItemManager}.
 */
class SubAckHandler implements PacketHandler<SubAck> {

    final SubscribeRequest request;
    final ItemManager owner;

    SubAckHandler(final ItemManager owner, final SubscribeRequest request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public void onPacket(final SubAck subAck) {
        final JSubAck jsubAck = new JSubAck(request.getRequestId().intValue(),
                subAck.getGrantedQos());
        ItemManager.notifySubAck(owner, JsonEncoder.encode(jsubAck),
                false);
    }
}
