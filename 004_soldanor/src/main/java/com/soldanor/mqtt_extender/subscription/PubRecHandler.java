/*
 * Turns each JSON PUBREC into an MQTT PubRec that carries the packet id read from that JSON
 * packet, then sends it through the ConnectionOptions.
 */
package com.soldanor.mqtt_extender.subscription;

import com.soldanor.mqtt_client.transport.ConnectionOptions;
import com.soldanor.mqtt_extender.json.packet.JPubRec;

class PubRecHandler implements Callback<JPubRec> {

  final Session owner;
  final ConnectionOptions client;

  PubRecHandler(Session owner, ConnectionOptions client) {
    this.owner = owner;
    this.client = client;
  }

  @Override
  public void accept(JPubRec on) {
    com.soldanor.mqtt_client.packet.PubRec rec = new com.soldanor.mqtt_client.packet.PubRec(on.getPacketId());
    client.send(rec);
  }

}
