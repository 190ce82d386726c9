/*
 * Answers an incoming JSON PUBCOMP by sending a PubComp through the client listener. The id comes
 * from the packetId captured at construction, and the received packet's fields are never read.
 */
package com.soldanor.mqtt_extender.acknowledgement2;

import com.soldanor.mqtt_client.client.ClientListener;
import com.soldanor.mqtt_client.packet.PubComp;
import com.soldanor.mqtt_extender.json.packet.JPubComp;

class PubCompHandler implements Listener<JPubComp> {

    final ClientSession cs;
    
    final ClientListener sender;
    
    /**
     * Fixed per instance, so every reply from this handler carries the same id.
     */
    final int packetId;

    PubCompHandler(ClientSession clientSession, ClientListener sender, int packetId) {
        this.cs = clientSession;
        this.sender = sender;
        this.packetId = packetId;
    }
    
    @Override
    public void onPacket(JPubComp packet) {
        sender.send(new PubComp(packetId));
    }

}
