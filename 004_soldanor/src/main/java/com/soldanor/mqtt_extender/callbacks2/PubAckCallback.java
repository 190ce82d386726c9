/*
 * Answers an acknowledgement value by sending a PubAck that carries the same packet id through the
 * PacketSender.
 */
package com.soldanor.mqtt_extender.callbacks2;

import com.soldanor.mqtt_client.packet.PubAck;
import com.soldanor.mqtt_client.client.PacketSender;
import com.soldanor.mqtt_extender.json.packet.JPubAck;

class PubAckCallback implements ValueCallback<JPubAck> {

    final PubHandler owner;
    
    final PacketSender sender;
    
    PubAckCallback(PubHandler owner, PacketSender session) {
        
        this.owner = owner;
        this.sender = session;
    }

    @Override
    public void accept(JPubAck value) {
        
        // Only the packet id is taken from the value, so a null value fails here before anything
        // is sent.
        PubAck packet = new PubAck(value.getPacketId());
        sender.send(packet);
    }

}
