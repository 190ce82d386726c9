/*
 * Callback that turns a JSON PUBREC into a client-library PubRec carrying the same packet id, then
 * sends it through the PacketAcknowledger given at construction.
 */
package com.soldanor.mqtt_extender.acknowledgement;

import com.soldanor.mqtt_client.client.PacketAcknowledger;
import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_extender.json.packet.JPubRec;

class PubRecSender implements Callback<JPubRec> {
    final MqttSession session;
    final PacketAcknowledger sender;

    PubRecSender(MqttSession sess, PacketAcknowledger sender) {
        this.session = sess;
        this.sender = sender;
    }

    public void handle(JPubRec packet) {
        PubRec pac = new PubRec(packet.getPacketId());
        this.sender.acknowledge(pac);
    }
}
