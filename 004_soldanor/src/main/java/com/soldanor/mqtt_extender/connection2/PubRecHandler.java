/*
 * Turns each JSON PUBREC into an MQTT PubRec that carries the packet id read from that JSON
 * packet, then passes it to the PacketSender's onPublish.
 */
package com.soldanor.mqtt_extender.connection2;

import com.soldanor.mqtt_client.client.PacketSender;
import com.soldanor.mqtt_extender.json.packet.JPubRec;

class PubRecHandler implements ResultCallback<JPubRec> {

  final Context owner;
  final PacketSender client;

  PubRecHandler(Context owner, PacketSender client) {
    this.owner = owner;
    this.client = client;
  }

  @Override
  public void accept(JPubRec on) {
    com.soldanor.mqtt_client.packet.PubRec rec = new com.soldanor.mqtt_client.packet.PubRec(on.getPacketId());
    client.onPublish(rec);
  }

}
