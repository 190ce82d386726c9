/*
 * Handler that answers a JPubRel by sending an MQTT PubRel through the Transport, using the packet
 * id of the PubRec captured at construction.
 */
package com.soldanor.mqtt_extender.relay;

import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_client.packet.PubRel;
import com.soldanor.mqtt_client.transport.Transport;
import com.soldanor.mqtt_extender.json.packet.JPubRel;

class PubRelSender implements Handler<JPubRel> {

  final RelayContext owner;
  final Transport sender;
  
  final PubRec pubRec;

  PubRelSender(RelayContext owner, Transport sender, PubRec pubRec) {
    this.owner = owner;
    this.sender = sender;
    this.pubRec = pubRec;
  }

  @Override
  public void handle(JPubRel pubRel) {
    // The id comes from the stored pubRec, so every call on one instance sends the same packet id.
    PubRel mqttPubRel = new PubRel(pubRec.getPacketId());
    sender.send(mqttPubRel);
  }
}
