/*
 * Turns an incoming JPubAck message into a client PubAck with the same packet id. It then passes
 * that PubAck straight to the PacketAcknowledger given at construction.
 */
package com.soldanor.mqtt_extender.acknowledgement;

import com.soldanor.mqtt_client.client.PacketAcknowledger;
import com.soldanor.mqtt_client.packet.PubAck;
import com.soldanor.mqtt_extender.json.packet.JPubAck;

class PubAckHandler implements MessageListener<JPubAck> {
  
  final AckSession owner;
  final PacketAcknowledger callback;
  
  PubAckHandler(AckSession owner, PacketAcknowledger callback) {
    this.owner = owner;
    this.callback = callback;
  }
  
  @Override
  public void onMessage(JPubAck message) {
    // Only the packet id is carried over; nothing else from the message reaches the acknowledger.
    PubAck pubAck = new PubAck(message.getPacketId());
    
    callback.acknowledge(pubAck);
  }
}
