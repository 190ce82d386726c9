/*
 * On each MQTT SUBACK, builds a JSubAck from the stored request's id and the packet's return
 * codes, serializes it to JSON and hands it to Client.sendSubAck with the flag false.
 */
package com.soldanor.mqtt_extender.connection2;

import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_extender.broker.PacketListener;
import com.soldanor.mqtt_extender.broker.SubscribeRequest;
import com.soldanor.mqtt_extender.json.packet.JSubAck;

class SubAckHandler implements PacketListener<SubAck> {

  final Client client;
  final SubscribeRequest request;

  SubAckHandler(Client client, SubscribeRequest request) {
    this.client = client;
    this.request = request;
  }

  @Override
  public void onPacket(SubAck packet) {
    // The request id ties the reply to the JSON subscribe request that caused it; the packet's
    // return codes are copied in the order the packet holds them.
    com.soldanor.mqtt_extender.broker.connection2.Client.sendSubAck(client, com.soldanor.mqtt_extender.json.serializer.JsonSerializer.serialize(new JSubAck(request.getRequestId(), packet.getReturnCodes())), false);
  }

}
