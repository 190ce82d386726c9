/*
 * When a JPubRel result arrives, replies by sending a PubRel through the stored sender.
 */
package com.soldanor.mqtt_extender.hooks;

import com.soldanor.mqtt_client.packet.PubRec;
import com.soldanor.mqtt_client.packet.PubRel;
import com.soldanor.mqtt_client.transport.ConnectionOptions;
import com.soldanor.mqtt_extender.json.packet.JPubRel;

  class PubRelHandler implements ResultListener<JPubRel> {

    final ConnectionOptions sender;
    final PubRec pubRec;
    final MqttSession owner;

    PubRelHandler(MqttSession owner, ConnectionOptions sender, PubRec pubRec) {
      this.owner = owner;
      this.sender = sender;
      this.pubRec = pubRec;
    }

    @Override
    public void onResult(JPubRel t) {
      // The packet ID comes from the PubRec given at construction, not from the JPubRel argument.
      sender.send(new PubRel(pubRec.getPacketId())); 
    }
  }
