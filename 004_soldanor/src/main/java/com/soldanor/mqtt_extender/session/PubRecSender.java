/*
 * Turns a JPubRec into a client PubRec carrying the same packet id. It sends that PubRec at once
 * through the EventSource supplied at construction.
 */
package com.soldanor.mqtt_extender.session;

import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_client.transport.EventSource;
import com.soldanor.mqtt_extender.json.packet.JPubRec;

class PubRecSender implements Sink<JPubRec> {
  
  final EventSource sender;
  final Connection owner;

  PubRecSender(Connection owner, EventSource sender) {
    this.owner = owner;
    this.sender = sender;
  }
  
  @Override
  public void accept(JPubRec packet) {
    PubRec pubRec = new PubRec(packet.getPacketId());
    
    sender.send(pubRec);
  }
}
