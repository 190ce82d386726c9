/*
 * Turns each incoming JPubRec into a client PubRec that carries the same packet identifier. The
 * new packet is sent through the EventSource stored at construction.
 */
package com.soldanor.mqtt_extender.packetflow;

import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_client.transport.EventSource;
import com.soldanor.mqtt_extender.json.packet.JPubRec;

class PubRecForwarder implements Listener<JPubRec> {
  final Session session;
  final EventSource sender;

  PubRecForwarder(Session session, EventSource sender) {
    this.session = session;
    this.sender = sender;
  }

  @Override
  public void accept(JPubRec pubRec) {
    PubRec packet = new PubRec(pubRec.getPacketId());
    sender.send(packet);
  }
}
