/*
 * When the pending unsubscribe completes, builds a JUnsubAck from the tracked request's id,
 * encodes it with TopicCodec and passes it to Client.sendUnsubAck with the flag false.
 */
package com.soldanor.mqtt_extender.subscription;

import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_extender.broker.PendingOperation;
import com.soldanor.mqtt_extender.broker.TrackedRequest;
import com.soldanor.mqtt_extender.json.packet.JUnsubAck;

class UnsubAckHandler implements PendingOperation<UnsubAck> {

  final Client client;
  final TrackedRequest request;

  UnsubAckHandler(Client client, TrackedRequest request) {
    this.client = client;
    this.request = request;
  }

  @Override public void onComplete(UnsubAck ack) {
    // Only the request id goes into the reply; the UnsubAck itself is not read.
    Client.sendUnsubAck(client, com.soldanor.mqtt_extender.json.codec.TopicCodec.encode(new JUnsubAck(request.getRequestId())), false);
  }

}
