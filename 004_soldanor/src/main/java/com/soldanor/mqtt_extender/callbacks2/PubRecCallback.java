/*
 * Answers a received value by sending a PubRec with the value's packet id through the
 * PacketSender.
 */
package com.soldanor.mqtt_extender.callbacks2;

import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_client.client.PacketSender;
import com.soldanor.mqtt_extender.json.packet.JPubRec;

class PubRecCallback implements ValueCallback<JPubRec> {

    final PubHandler owner;
    
    final PacketSender sender;
    
    PubRecCallback(PubHandler owner, PacketSender session) {
        
        this.owner = owner;
        this.sender = session;
    }

    @Override
    public void accept(JPubRec value) {

        // The PubRec takes its id from the value alone, and it is sent immediately on each call.
        PubRec pubRec = new PubRec(value.getPacketId());
        sender.send(pubRec);
    }

}
