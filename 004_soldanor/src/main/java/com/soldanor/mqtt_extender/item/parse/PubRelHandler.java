package com.soldanor.mqtt_extender.item.parse;

import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_client.packet.PubRel;
import com.soldanor.mqtt_client.transport.PacketSender;
import com.soldanor.mqtt_extender.json.packet.JPubRel;

/**
 * A handler of {@code JPubRel} packets; it builds the {@link PubRel} packet
 * for the related {@link PubRec} and sends it.
 */
class PubRelHandler implements ResultConsumer<JPubRel> {
    final PacketSender sender;

    final PubRec pubRec;

    final PubRecProcessor owner;

    PubRelHandler(final PubRecProcessor owner, final PacketSender sender,
	    final PubRec pubRec) {
	this.owner = owner;
	this.sender = sender;
	this.pubRec = pubRec;

    }

    @Override
    public void accept(final JPubRel pubRel) {
	this.sender.send(new PubRel(this.pubRec.getPacketId()));
    }
}
