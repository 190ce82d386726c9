/*
 * Answers a completion result by sending a PubComp packet through the acknowledger, using the
 * packet id captured at construction; the content of the received JPubComp is not read.
 */
package com.soldanor.mqtt_extender.acks;

import com.soldanor.mqtt_client.client.PacketAcknowledger;
import com.soldanor.mqtt_client.packet.PubComp;
import com.soldanor.mqtt_extender.json.packet.JPubComp;

/**
 * PubComp handler
 */
class PubCompHandler implements ResultCallback<JPubComp> {
    final PacketAcknowledger client;
    /**
     * Packet identifier echoed in the PubComp reply.
     */
    final int packetId;
    final DeliveryTracker owner;

    PubCompHandler(final DeliveryTracker owner, final PacketAcknowledger client,
            final int packetId) {
        this.owner = owner;
        this.client = client;
        this.packetId = packetId;
    }

    @Override
    public void onResult(final JPubComp pubComp) {
        client.acknowledge(new PubComp(packetId));
    }
}
