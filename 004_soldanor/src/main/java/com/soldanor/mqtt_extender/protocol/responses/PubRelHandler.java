/*
 * Answers an incoming JSON PubRel by sending an MQTT PubRel through the stored sender. The packet
 * id is taken from the PubRec captured when the handler was built.
 */
package com.soldanor.mqtt_extender.protocol.responses;

import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_client.packet.PubRel;
import com.soldanor.mqtt_client.transport.PacketSender;
import com.soldanor.mqtt_extender.json.packet.JPubRel;

class PubRelHandler implements PacketHandler<JPubRel> {
    final PacketSender sender;
    final PubRec pubRec;
    final ItemPrefix prefix;

    PubRelHandler(ItemPrefix prefix, PacketSender sender, PubRec pubRec) {
        this.prefix = prefix;
        this.sender = sender;
        this.pubRec = pubRec;
    }

    @Override
    public void handle(JPubRel pubRel) {
        // The incoming packet's contents are never read, so every call sends the same packet id.
        sender.send(new PubRel(pubRec.getPacketId()));
    }
}
