/*
 * Gives all nine ClientListener callbacks, including onReady and close, an empty body, so
 * subclasses override only the events they need and silently ignore the rest.
 * ForwardingPacketListener relies on this and overrides five of them.
 */
package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.client.ClientListener;
import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.SubAck;
import com.soldanor.mqtt_client.packet.Subscription;
import com.soldanor.mqtt_client.packet.UnsubAck;

public class NoOpPacketListener implements ClientListener {

    @Override
    public void onConnAck(ConnAck connack) {
    }

    @Override
    public void onMessage(Publish publish) {
    }

    @Override
    public void onPublishSent(Publish publishAck) {
    }

    @Override
    public void onSubAck(SubAck suback, Subscription... subscriptions) {
    }

    @Override
    public void onUnsubAck(UnsubAck unsuback, String... subscriptions) {
    }

    @Override
    public void onClosed(ConnectionStatus status) {
    }

    @Override
    public void onError(ConnectionStatus status) {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void close() {
    }
}
