/*
 * Turns an MQTT UnsubAck into a JSON UnsubAck for the client session. The reply carries only the
 * original unsubscribe request's id, and is serialized and passed to
 * ClientSession.sendUnsubscribeResponse.
 */
package com.soldanor.mqtt_extender.protocol.responses;

import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_extender.json.codec.PacketSerializer;
import com.soldanor.mqtt_extender.protocol.AckListener;
import com.soldanor.mqtt_extender.protocol.UnsubscribeRequest;
import com.soldanor.mqtt_extender.json.packet.JUnsubAck;

class UnsubAckHandler implements AckListener<UnsubAck> {
    final UnsubscribeRequest request;
    final ClientSession session;

    UnsubAckHandler(ClientSession session, UnsubscribeRequest request) {
        this.session = session;
        this.request = request;
    }

    @Override
    public void handle(UnsubAck ack) {
        // The UnsubAck itself is not read, because this reply has no return codes; a null request
        // id fails on intValue().
        ClientSession.sendUnsubscribeResponse(session, PacketSerializer.serialize(new JUnsubAck(request.getRequestId().intValue())), false);
    }
}
