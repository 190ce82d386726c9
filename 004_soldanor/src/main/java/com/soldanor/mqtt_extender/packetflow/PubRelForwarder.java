/*
 * Answers each JPubRel by sending a PubRel through the stored EventSource. The PubRel's identifier
 * is taken from the PubRec captured at construction, not from the incoming JPubRel.
 */
package com.soldanor.mqtt_extender.packetflow;

import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_client.packet.PubRel;
import com.soldanor.mqtt_client.transport.EventSource;
import com.soldanor.mqtt_extender.json.packet.JPubRel;

class PubRelForwarder implements Listener<JPubRel> {
  final Session session;
  final EventSource sender;
  final PubRec pubRec;

  PubRelForwarder(Session session, EventSource sender, PubRec pubRec) {
    this.session = session;
    this.sender = sender;
    this.pubRec = pubRec;
  }

  @Override
  public void accept(JPubRel pubRel) {
    sender.send(new PubRel(pubRec.getPacketIdentifier()));
  }
}
