package com.soldanor.mqtt_extender.callback2;

import com.soldanor.mqtt_client.client.PacketAcknowledger;
import com.soldanor.mqtt_client.packet.PubAck;
import com.soldanor.mqtt_extender.json.packet.JPubAck;

/**
 * Turns a {@link JPubAck} into a {@link PubAck} and passes it to the sender.
 */
class PubAckHandler implements Callback<JPubAck> {
    /** The counterpart the acknowledgement is passed to. */
    final PacketAcknowledger sender;

    /**
     * The owning handler.
     */
    final ParentHandler parent;

    /**
     * Constructs a new handler.
     *
     * @param parent  the owning handler
     * @param sender  the counterpart
     */
    PubAckHandler(ParentHandler parent, PacketAcknowledger sender) {
        this.parent = parent;
        this.sender = sender;
    }

    /**
     * Handles a {@link JPubAck}.
     *
     * @param pubAck the packet
     */
    @Override
    public void handle(JPubAck pubAck) {
        PubAck pubAck1 = new PubAck(pubAck.getPacketId());
        sender.acknowledge(pubAck1);
    }
}
