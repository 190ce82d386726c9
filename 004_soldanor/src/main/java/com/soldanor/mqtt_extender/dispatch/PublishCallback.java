/*
 * Packet handler that, for each incoming Publish, JSON-encodes the topic from its TopicHolder and
 * sends the resulting string through ResponseDispatcher.send with the flag false.
 */
package com.soldanor.mqtt_extender.dispatch;

import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_extender.bridge.PacketHandler;
import com.soldanor.mqtt_extender.bridge.TopicHolder;
import com.soldanor.mqtt_extender.json.codec.JsonEncoder;

class PublishCallback implements PacketHandler<Publish> {

  final ResponseDispatcher owner;
  final TopicHolder handler;

  PublishCallback(ResponseDispatcher owner, TopicHolder handler) {
    this.owner = owner;
    this.handler = handler;
  }

  public void onPacket(Publish publish) {
    // getTopic is called on every packet rather than once at construction.
    String rc = JsonEncoder.encode(handler.getTopic());
    ResponseDispatcher.send(owner, rc, false);
  }
}
