/*
 * Turns each JSON PUBACK into an MQTT PubAck that carries the packet id read from that JSON
 * packet, then passes it to the PacketSender's onPublish.
 */
package com.soldanor.mqtt_extender.connection2;

import com.soldanor.mqtt_client.client.PacketSender;
import com.soldanor.mqtt_extender.json.packet.JPubAck;

class PubAckHandler implements ResultCallback<JPubAck> {

  final Context owner;
  final PacketSender client;

  PubAckHandler(Context owner, PacketSender client) {
    this.owner = owner;
    this.client = client;
  }

  @Override
  public void accept(JPubAck on) {
    com.soldanor.mqtt_client.packet.PubAck rec = new com.soldanor.mqtt_client.packet.PubAck(on.getPacketId());
    client.onPublish(rec);
  }

}
