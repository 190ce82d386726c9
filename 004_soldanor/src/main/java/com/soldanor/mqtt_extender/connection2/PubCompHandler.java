/*
 * Answers a JSON PUBCOMP by passing an MQTT PubComp to the PacketSender's onPublish.
 */
package com.soldanor.mqtt_extender.connection2;

import com.soldanor.mqtt_client.client.PacketSender;
import com.soldanor.mqtt_extender.json.packet.JPubComp;

class PubCompHandler implements ResultCallback<JPubComp> {

  final Context owner;
  final PacketSender client;
  /**
   * This id is fixed at construction, and accept never reads the id inside the JSON PUBCOMP.
   */
  final int packetId;

  PubCompHandler(Context owner, PacketSender client, int packetId ) {
    this.owner = owner;
    this.client = client;
    this.packetId = packetId;
  }

  @Override
  public void accept(JPubComp on) {
    client.onPublish(new com.soldanor.mqtt_client.packet.PubComp(packetId));
  }

}
