/*
 * On each publish notification, converts the subscriber's current message to JSON and delivers it
 * through the client to the stored envelope.
 */
package com.soldanor.mqtt_extender.callbacks2;

import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_extender.session3.AckHandler;
import com.soldanor.mqtt_extender.session3.Subscriber;
import com.soldanor.mqtt_extender.json.mapping.PacketMapper;

class PublishCallback implements AckHandler<Publish> {
    
    final Object deliveryEnvelope;
    
    final Subscriber subscriber;
    
    final MqttClient client;

    PublishCallback(MqttClient client, Object deliveryEnvelope, Subscriber subscriber) {
        
        this.client = client;
        this.deliveryEnvelope = deliveryEnvelope;
        this.subscriber = subscriber;
    }

    @Override
    public void onPublish(Publish packet) {

        // A null envelope means there is nowhere to deliver, so nothing happens; the content comes
        // from the subscriber rather than from packet, and false is passed as the last argument to
        // deliver.
        if (deliveryEnvelope != null) {
            MqttClient.deliver(client, PacketMapper.toJson(subscriber.getMessage()), deliveryEnvelope, false);
        }
    }

}
