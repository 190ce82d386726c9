/*
 * Reacts to each Publish by encoding the packet held by the subscription handler and sending it
 * through the session's publish channel.
 */
package com.soldanor.mqtt_extender.callbacks;

import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_extender.json.codec.JsonCodec;
import com.soldanor.mqtt_extender.session.Listener;
import com.soldanor.mqtt_extender.session.SubscriptionHandler;

/**
 * Publishes notifications to subscribers.
 * 
 *
 */
class PublishListener implements Listener<Publish> {

    private final Session session;
    private final SubscriptionHandler request;


    PublishListener(Session session, SubscriptionHandler request) {
        this.session = session;
        this.request = request;
    }


    @Override
    public void onPacket(Publish packet) {
        // The JSON comes from the handler's packet, not from the Publish passed in.
        String topic = JsonCodec.encode(request.getPacket());
        Session.sendPublish(session, topic, false);
    }
}
