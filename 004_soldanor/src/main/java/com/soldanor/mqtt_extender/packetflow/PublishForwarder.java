/*
 * On each Publish, asks the stored PublishSource for its JSON packet, encodes it with JsonCodec,
 * and sends it with Client.sendPublishMessage. The sent content comes from the source, not from
 * the Publish argument.
 */
package com.soldanor.mqtt_extender.packetflow;

import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_extender.bridge.PacketHandler;
import com.soldanor.mqtt_extender.bridge.PublishSource;

class PublishForwarder implements PacketHandler<Publish> {
  final Client client;
  final PublishSource source;

  PublishForwarder(Client client, PublishSource source) {
    this.client = client;
    this.source = source;
  }

  @Override
  public void accept(Publish publish) {
    Client.sendPublishMessage(client, com.soldanor.mqtt_extender.json.codec.JsonCodec.encode(source.toJsonPacket()), false);
  }
}
