/*
 * Answers a JSON PUBCOMP by sending an MQTT PubComp through the ConnectionOptions.
 */
package com.soldanor.mqtt_extender.subscription;

import com.soldanor.mqtt_client.packet.PubComp;
import com.soldanor.mqtt_client.transport.ConnectionOptions;
import com.soldanor.mqtt_extender.json.packet.JPubComp;

class PubCompHandler implements Callback<JPubComp> {

  final Session session;
  final ConnectionOptions client;
  /**
   * This id is fixed at construction, and accept never reads the id inside the JSON PUBCOMP.
   */
  final int packetId;

  PubCompHandler(Session session, ConnectionOptions client, int packetId ) {
    this.session = session;
    this.client = client;
    this.packetId = packetId;
  }

  @Override
  public void accept(JPubComp on) {
    client.send(new PubComp(packetId));
  }

}
