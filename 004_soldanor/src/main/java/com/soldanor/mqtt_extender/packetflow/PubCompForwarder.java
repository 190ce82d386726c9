/*
 * Sends a PubComp through the stored EventSource each time a JPubComp arrives. The packet id is
 * the one fixed at construction, so a forwarder built with id 7 sends PubComp(7) on every call.
 */
package com.soldanor.mqtt_extender.packetflow;

import com.soldanor.mqtt_client.packet.PubComp;
import com.soldanor.mqtt_client.transport.EventSource;
import com.soldanor.mqtt_extender.json.packet.JPubComp;

class PubCompForwarder implements Listener<JPubComp> {
  final Session session;
  final EventSource sender;
  final int packetId;

  PubCompForwarder(Session session, EventSource sender, int packetId) {
    this.session = session;
    this.sender = sender;
    this.packetId = packetId;
  }

  @Override
  public void accept(JPubComp pubComp) {
    sender.send(new PubComp(packetId));
  }
}
