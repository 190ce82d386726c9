/*
 * On each MQTT UNSUBACK, builds a JUnsubAck from the stored request's id, serializes it to JSON
 * and hands it to Client.sendUnsubAck with the flag false.
 */
package com.soldanor.mqtt_extender.connection2;

import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_extender.broker.PacketListener;
import com.soldanor.mqtt_extender.broker.UnsubscribeRequest;
import com.soldanor.mqtt_extender.json.packet.JUnsubAck;

class UnsubAckHandler implements PacketListener<UnsubAck> {

  final Client client;
  final UnsubscribeRequest request;

  UnsubAckHandler(Client client, UnsubscribeRequest request) {
    this.client = client;
    this.request = request;
  }

  @Override
  public void onPacket(UnsubAck packet) {
    // Only the request id goes into the reply; nothing from the UnsubAck packet is read.
    com.soldanor.mqtt_extender.broker.connection2.Client.sendUnsubAck(client, com.soldanor.mqtt_extender.json.serializer.JsonSerializer.serialize(new JUnsubAck(request.getRequestId())), false);
  }

}
