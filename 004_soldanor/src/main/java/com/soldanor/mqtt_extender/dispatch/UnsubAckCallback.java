/*
 * Handler that answers each MQTT UnsubAck by building a JUnsubAck from the source's message id,
 * JSON-encoding it and passing the text to ResponseDispatcher.sendUnsubAck with the flag false.
 */
package com.soldanor.mqtt_extender.dispatch;

import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_extender.bridge.PacketHandler;
import com.soldanor.mqtt_extender.bridge.UnsubSource;
import com.soldanor.mqtt_extender.json.codec.JsonEncoder;
import com.soldanor.mqtt_extender.json.packet.JUnsubAck;

class UnsubAckCallback implements PacketHandler<UnsubAck> {

  final ResponseDispatcher owner;
  final UnsubSource source;

  UnsubAckCallback(ResponseDispatcher owner, UnsubSource source) {
    this.owner = owner;
    this.source = source;
  }

  public void onPacket(UnsubAck unsubAck) {
    // The id comes from source, not from the received UnsubAck.
    JUnsubAck jUnsubAck = new JUnsubAck(source.getMessageId());
    String rc = JsonEncoder.encode(jUnsubAck);
    ResponseDispatcher.sendUnsubAck(owner, rc, false);
  }
}
