/*
 * Answers a JSON PUBREL by sending an MQTT PubRel through the ConnectionOptions.
 */
package com.soldanor.mqtt_extender.subscription;

import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_client.packet.PubRel;
import com.soldanor.mqtt_client.transport.ConnectionOptions;
import com.soldanor.mqtt_extender.json.packet.JPubRel;

class PubRelHandler implements Callback<JPubRel> {

  final Session owner;
  final ConnectionOptions client;
  /**
   * The earlier PubRec supplies the packet id, so the PubRel answers that exchange whatever the
   * JSON PUBREL contains.
   */
  final PubRec rec;

  PubRelHandler(Session owner, ConnectionOptions client, PubRec rec ) {
    this.owner = owner;
    this.client = client;
    this.rec = rec;
  }

  @Override
  public void accept(JPubRel on) {
    client.send(new PubRel(rec.getPacketId()));
  }

}
