/*
 * Answers a JSON PUBREL by passing an MQTT PubRel to the PacketSender's onPublish.
 */
package com.soldanor.mqtt_extender.connection2;

import com.soldanor.mqtt_client.client.PacketSender;
import com.soldanor.mqtt_extender.json.packet.JPubRel;

class PubRelHandler implements ResultCallback<JPubRel> {

  final Context owner;
  final PacketSender client;
  /**
   * The earlier PubRec supplies the packet id, so the PubRel answers that exchange whatever the
   * JSON PUBREL contains.
   */
  final com.soldanor.mqtt_client.packet.PubRec rec;

  PubRelHandler(Context owner, PacketSender client, com.soldanor.mqtt_client.packet.PubRec rec ) {
    this.owner = owner;
    this.client = client;
    this.rec = rec;
  }

  @Override
  public void accept(JPubRel on) {
    client.onPublish(new com.soldanor.mqtt_client.packet.PubRel(rec.getPacketId()));
  }

}
