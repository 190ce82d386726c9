/*
 * Turns each incoming JPubAck into a client PubAck that carries the same packet identifier. The
 * new packet is sent through the EventSource stored at construction.
 */
package com.soldanor.mqtt_extender.packetflow;

import com.soldanor.mqtt_client.packet.PubAck;
import com.soldanor.mqtt_client.transport.EventSource;
import com.soldanor.mqtt_extender.json.packet.JPubAck;

class PubAckForwarder implements Listener<JPubAck> {
  final Session session;
  final EventSource sender;

  PubAckForwarder(Session session, EventSource sender) {
    this.session = session;
    this.sender = sender;
  }

  @Override
  public void accept(JPubAck pubAck) {
    PubAck packet = new PubAck(pubAck.getPacketId());
    sender.send(packet);
  }
}
