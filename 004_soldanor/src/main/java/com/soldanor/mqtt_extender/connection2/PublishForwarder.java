/*
 * Listens for MQTT publishes and, on each one, serializes the sink's JSON packet and sends it
 * through Client.sendMessage with the flag false.
 */
package com.soldanor.mqtt_extender.connection2;

import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_extender.broker.PacketListener;
import com.soldanor.mqtt_extender.broker.PendingOperation;

class PublishForwarder implements PacketListener<Publish> {

  final Client client;
  final PendingOperation sink;

  PublishForwarder(Client client, PendingOperation sink) {
    this.client = client;
    this.sink = sink;
  }

  @Override
  public void onPacket(Publish packet) {
    // The received Publish is not read here; the content sent comes entirely from the
    // PendingOperation.
    Client.sendMessage(client, com.soldanor.mqtt_extender.json.serializer.JsonSerializer.serialize(sink.getJsonPacket()), false);
  }

}
