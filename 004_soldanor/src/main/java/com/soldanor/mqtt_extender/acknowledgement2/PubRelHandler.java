/*
 * Answers an incoming JSON PUBREL by sending a PubRel through the client listener. The reply's
 * packet id comes from the PubRec supplied at construction, and the received JSON packet is not
 * inspected.
 */
package com.soldanor.mqtt_extender.acknowledgement2;

import com.soldanor.mqtt_client.client.ClientListener;
import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_client.packet.PubRel;
import com.soldanor.mqtt_extender.json.packet.JPubRel;

class PubRelHandler implements Listener<JPubRel> {

    final ClientSession cs;
    
    final ClientListener sender;
    
    final PubRec pubRec;

    PubRelHandler(ClientSession clientSession, ClientListener sender, PubRec pubRec) {
        this.cs = clientSession;
        this.sender = sender;
        this.pubRec = pubRec;
    }
    
    @Override
    public void onPacket(JPubRel packet) {
        // If the stored PubRec's packet id is null, the intValue call throws a
        // NullPointerException.
        sender.send(new PubRel(pubRec.getPacketId().intValue()));
    }

}
