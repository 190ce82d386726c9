/*
 * Relays a SubAck to the client as JSON. A JSubAck is built from the stored SubscribeRequest's
 * packet id and the received SubAck's return codes, encoded with JsonCodec, and sent with
 * Client.sendSubAckMessage.
 */
package com.soldanor.mqtt_extender.packetflow;

import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_extender.bridge.PacketHandler;
import com.soldanor.mqtt_extender.bridge.SubscribeRequest;
import com.soldanor.mqtt_extender.json.packet.JSubAck;

class SubAckForwarder implements PacketHandler<SubAck> {
  final Client client;
  final SubscribeRequest request;

  SubAckForwarder(Client client, SubscribeRequest request) {
    this.client = client;
    this.request = request;
  }

  @Override
  public void accept(SubAck subAck) {
    Client.sendSubAckMessage(client, com.soldanor.mqtt_extender.json.codec.JsonCodec.encode(new JSubAck(request.getPacketId(), subAck.getReturnCodes())), false);
  }
}
