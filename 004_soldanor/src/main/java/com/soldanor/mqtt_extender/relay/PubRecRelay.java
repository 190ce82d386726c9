/*
 * Relay handler that converts each JPubRec into an MQTT PubRec with the same packet id and writes
 * it to the Transport.
 */
package com.soldanor.mqtt_extender.relay;

import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_client.transport.Transport;
import com.soldanor.mqtt_extender.json.packet.JPubRec;

class PubRecRelay implements Handler<JPubRec> {

  final RelayContext context;
  final Transport sender;

  PubRecRelay(RelayContext context, Transport sender) {
    this.context = context;
    this.sender = sender;
  }

  @Override
  public void handle(JPubRec pubRec) {
    PubRec mqttPubRec = new PubRec(pubRec.getPacketId());
    sender.send(mqttPubRec);
  }
}
