/*
 * Answers each SubAck by encoding a JSubAck as JSON and handing it, with false, to
 * MessageImpl.sendSubAck for the owner.
 */
package com.soldanor.mqtt_extender.hooks;

import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_extender.callbacks3.ResponseHandler;
import com.soldanor.mqtt_extender.callbacks3.SubscribeRequest;
import com.soldanor.mqtt_extender.json.codec.JsonEncoder;
import com.soldanor.mqtt_extender.json.packet.JSubAck;

  class SubAckHandler implements ResponseHandler<SubAck> {

    final SubscribeRequest session;
    final MessageImpl owner;

    SubAckHandler(MessageImpl owner, SubscribeRequest session) {
      this.owner = owner;
      this.session = session;
    }

    public void onResponse(SubAck subAck) {
      // The JSubAck pairs the request ID from the stored SubscribeRequest with the return codes
      // from the SubAck, linking the subscribe request to the codes it received.
      MessageImpl.sendSubAck(owner,
          JsonEncoder.encode(new JSubAck(session.getRequestId(), subAck.getReturnCodes())), false);
    }
  }
