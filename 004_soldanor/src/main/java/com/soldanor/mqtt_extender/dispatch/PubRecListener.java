/*
 * Listener that converts each JPubRec event into an MQTT PubRec with the same packet id and sends
 * it through the IdSupplier sink.
 */
package com.soldanor.mqtt_extender.dispatch;

import com.soldanor.mqtt_client.client.IdSupplier;
import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_extender.json.packet.JPubRec;

class PubRecListener implements Listener<JPubRec> {

  final MessageFlow owner;
  final IdSupplier sink;

  PubRecListener(MessageFlow owner, IdSupplier sink) {
    this.owner = owner;
    this.sink = sink;
  }

  @Override
  public void onEvent(JPubRec pubRec) {
    PubRec mqttPubRec = new PubRec(pubRec.getPacketId());
    sink.send(mqttPubRec);
  }
}
