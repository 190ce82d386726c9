/*
 * Callback fired with the broker's SUBACK. It builds a JSON SubAck pairing the packet id of the
 * stored SubscriptionRequest with the broker's return codes, encodes it with TopicCodec, and sends
 * it to the session's client.
 */
package com.soldanor.mqtt_extender.acknowledgement;

import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_extender.cache.PacketCallback;
import com.soldanor.mqtt_extender.cache.SubscriptionRequest;
import com.soldanor.mqtt_extender.json.codec.TopicCodec;
import com.soldanor.mqtt_extender.json.packet.JSubAck;

class SubAckSender implements PacketCallback<SubAck> {
    final ClientSession owner;
    final SubscriptionRequest subscription;

    SubAckSender(ClientSession owner, SubscriptionRequest sub) {
        this.owner = owner;
        this.subscription = sub;
    }

    public void onPacket(SubAck sa) {
        // The id comes from the stored request rather than from the broker packet, so the client
        // sees its own id; if getPacketId returns null, the intValue call throws.
        ClientSession.sendToClient(this.owner, TopicCodec.encode(new JSubAck(this.subscription.getPacketId().intValue(), sa.getReturnCodes())), false);
    }
}
