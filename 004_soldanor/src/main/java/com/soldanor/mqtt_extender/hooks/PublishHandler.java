/*
 * On a Publish response, encodes the stored request's packet as JSON and passes it, with false, to
 * MessageImpl.sendPublish for the owner; the sent text comes from the request, not from the
 * response.
 */
package com.soldanor.mqtt_extender.hooks;

import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_extender.callbacks3.PublishRequest;
import com.soldanor.mqtt_extender.callbacks3.ResponseHandler;
import com.soldanor.mqtt_extender.json.codec.JsonEncoder;

  class PublishHandler implements ResponseHandler<Publish> {

    final PublishRequest source;
    final MessageImpl owner;

    PublishHandler(MessageImpl owner, PublishRequest source) {
      this.owner = owner;
      this.source = source;
    }

    public void onResponse(final Publish publish) {
      MessageImpl.sendPublish(owner, JsonEncoder.encode(source.getPacket()), false);
    }
  }
