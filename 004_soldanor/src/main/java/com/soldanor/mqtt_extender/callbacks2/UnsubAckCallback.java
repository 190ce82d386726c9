/*
 * Replies to an UnsubAck by serializing a JUnsubAck and sending it over the ClientConnection given
 * at construction.
 */
package com.soldanor.mqtt_extender.callbacks2;

import com.soldanor.mqtt_client.packet.UnsubAck;
import com.soldanor.mqtt_extender.session3.AckListener;
import com.soldanor.mqtt_extender.session3.ClosedState;
import com.soldanor.mqtt_extender.json.packet.JUnsubAck;
import com.soldanor.mqtt_extender.json.serialization.JsonSerializer;

class UnsubAckCallback implements AckListener<UnsubAck> {

    final ClientConnection subscriber;
    
    final ClosedState subscription;
    
    UnsubAckCallback(ClientConnection subscriber, ClosedState subscription) {
        
        this.subscriber = subscriber;
        this.subscription = subscription;
    }

    @Override
    public void onUnsubAck(UnsubAck packet) {
        
        // The id comes from the stored ClosedState, not from the received packet, so the reply
        // carries whatever id that object holds; false is passed as send's last argument.
        ClientConnection.send(subscriber, JsonSerializer.serialize(new JUnsubAck(subscription.getPacketId())), false);
    }

}
