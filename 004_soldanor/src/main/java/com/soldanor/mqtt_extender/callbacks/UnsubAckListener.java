/*
 * Sends the result of an unsubscribe request as a JSON acknowledgement once the broker's UnsubAck
 * arrives.
 */
package com.soldanor.mqtt_extender.callbacks;

import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_extender.json.codec.JsonCodec;
import com.soldanor.mqtt_extender.json.packet.JUnsubAck;
import com.soldanor.mqtt_extender.session.Listener;
import com.soldanor.mqtt_extender.session.UnsubscribeRequest;

/**
 * Send a notification to the subscribers about the unsubscription request.
 *
 */
class UnsubAckListener implements Listener<UnsubAck> {

    private final UnsubscribeRequest request;
    private final Session session;


    UnsubAckListener(Session session, UnsubscribeRequest request) {
        this.session = session;
        this.request = request;
    }


    @Override
    public void onPacket(UnsubAck packet) {
        // The acknowledgement carries the request id of the UnsubscribeRequest, not the packet id
        // of the received UnsubAck, so the reply can be matched to the request.
        JUnsubAck unsuback = new JUnsubAck(request.getRequestId());
        String topic = JsonCodec.encode(unsuback);

        Session.sendUnsubscribeResult(session, topic, false);
    }
}
