/*
 * Converts a SubAck acknowledgement into a JSON SUBACK and passes the encoded text to the
 * subscription manager for sending. The JSON reply takes its packet id from the original
 * SubscriptionRequest and its return codes from the ack, so the reply carries the id the request
 * used.
 */
package com.soldanor.mqtt_extender.acknowledgement2;

import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_extender.bridge.AckListener;
import com.soldanor.mqtt_extender.bridge.SubscriptionRequest;
import com.soldanor.mqtt_extender.json.codec.JsonEncoder;
import com.soldanor.mqtt_extender.json.packet.JSubAck;

class SubAckHandler  implements AckListener<SubAck>{
    
    final SubscriptionRequest request;
    
    final SubscriptionManager manager;

    SubAckHandler(SubscriptionManager subscriptionManager, SubscriptionRequest request) {
        this.manager = subscriptionManager;
        this.request = request;
    }

    public void onAck(SubAck ack) {
        SubscriptionManager.sendMessage(manager, JsonEncoder.encode(new JSubAck(request.getPacketId().intValue(), ack.getReturnCodes())), false);
    }
    
}
