/*
 * Handles a Publish by sending a JSON reply through the owning RequestHandler, tagged with the
 * stored key. With a null key nothing is sent.
 */
package com.soldanor.mqtt_extender.adapter;

import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_extender.json.convert.PacketConverter;
import com.soldanor.mqtt_extender.session.PacketHandler;
import com.soldanor.mqtt_extender.session.PublishSource;

class PublishCallback implements PacketHandler<Publish> {

  final Object key;
  final PublishSource publisher;
  final RequestHandler owner;

  PublishCallback(RequestHandler owner, Object key, PublishSource publisher) {
    this.owner = owner;
    this.key = key;
    this.publisher = publisher;
  }

  @Override
  public void onPublish(Publish publish) {
    if (key != null) {
      // The publish argument is not used. The reply carries publisher.getPacket() instead, and
      // false is passed as the last argument of sendReply.
      RequestHandler.sendReply(owner, PacketConverter.toJson(publisher.getPacket()), key, false);
    }
  }
}
