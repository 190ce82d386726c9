/*
 * Turns an MQTT SubAck into a JSON SubAck for the client session. The id of the original subscribe
 * request is paired with the broker's return codes, serialized, and passed to
 * ClientSession.sendSubscribeResponse.
 */
package com.soldanor.mqtt_extender.protocol.responses;

import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_extender.json.codec.PacketSerializer;
import com.soldanor.mqtt_extender.protocol.AckListener;
import com.soldanor.mqtt_extender.protocol.SubscribeRequest2;
import com.soldanor.mqtt_extender.json.packet.JSubAck;

class SubAckHandler implements AckListener<SubAck> {
    final SubscribeRequest2 request;
    final ClientSession session;

    SubAckHandler(ClientSession session, SubscribeRequest2 request) {
        this.session = session;
        this.request = request;
    }

    public void handle(SubAck ack) {
        // intValue() unboxes the request id, so a null id throws a NullPointerException before
        // anything is sent.
        ClientSession.sendSubscribeResponse(session, PacketSerializer.serialize(new JSubAck(request.getRequestId().intValue(), ack.getReturnCodes())), false);
    }
}
