/*
 * Handles packet callbacks for one subscription. When the connection is acknowledged, it
 * subscribes the client to the stored topic at the stored QoS. Each publish notification runs the
 * backoff and counts the latch down. Errors and received publishes are ignored.
 */
package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_client.packet.Subscription;

import java.util.concurrent.CountDownLatch;

/**
 * A callback that subscribes to a topic once the connection is acknowledged
 * and, when a publish completes, triggers the backoff and releases the latch.
 */
public class SubscribeOnConnect implements PacketCallback {
    private final Subscriber subscriber;
    private final String topic;
    private final QoS qos;
    private final CountDownLatch latch;
    private final RandomBackoff callback;

    SubscribeOnConnect(Subscriber subscriber, String topic, QoS qos, RandomBackoff callback, CountDownLatch latch) {
        this.subscriber = subscriber;
        this.topic = topic;
        this.qos = qos;
        this.callback = callback;
        this.latch = latch;
    }

    @Override
    public void onError(MqttClient client, ConnectionStatus status) {
    }

    @Override
    public void onPublishReceived(MqttClient client, Publish packet) {
    }

    @Override
    public void onConnected(MqttClient client, ConnAck packet) {
        // This runs on every acknowledgement, so a reconnect subscribes again; the ConnAck return
        // code is not checked here.
        client.subscribe(new Subscription(topic, qos));
    }

    @Override
    public void onPublish(Publish packet) {
        // Backoff runs before the countdown, so a thread waiting on the latch resumes only after
        // backoff returns.
        callback.backoff();
        latch.countDown();
    }
}
