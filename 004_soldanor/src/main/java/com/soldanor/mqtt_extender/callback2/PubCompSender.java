/*
 * Callback that, once a JPubComp result arrives, sends an MQTT PubComp through the
 * PacketAcknowledger.
 */
package com.soldanor.mqtt_extender.callback2;

import com.soldanor.mqtt_client.client.PacketAcknowledger;
import com.soldanor.mqtt_client.packet.PubComp;
import com.soldanor.mqtt_extender.json.packet.JPubComp;

class PubCompSender implements Callback<JPubComp> {

  final Session owner;
  final PacketAcknowledger sink;
  final int messageId;

  PubCompSender(Session owner, PacketAcknowledger sink, int messageId) {
    this.owner = owner;
    this.sink = sink;
    this.messageId = messageId;
  }

  @Override
  public void onResult(JPubComp packet) {
    // Built from the messageId captured at construction, so every call sends that same id.
    PubComp mqttPubComp = new PubComp(messageId);
    sink.send(mqttPubComp);
  }
}
