package com.soldanor.mqtt_extender.callback2;

import com.soldanor.mqtt_client.client.PacketAcknowledger;
import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_extender.json.packet.JPubRec;

/**
 * Turns a {@link JPubRec} into a {@link PubRec} and passes it to the sender.
 */
class PubRecHandler implements Callback<JPubRec> {
    /** The counterpart the acknowledgement is passed to. */
    final PacketAcknowledger sender;

    /**
     * The owning handler.
     */
    final ParentHandler parent;

    /**
     * Constructs a new handler.
     *
     * @param parent the owning handler
     * @param sender a counterpart
     */
    PubRecHandler(ParentHandler parent, PacketAcknowledger sender) {
        this.parent = parent;
        this.sender = sender;
    }

    /**
     * Handles a {@link JPubRec}.
     *
     * @param pubRec the packet
     */
    @Override
    public void handle(JPubRec pubRec) {
        PubRec pubRec1 = new PubRec(pubRec.getPacketId());
        sender.acknowledge(pubRec1);
    }
}
