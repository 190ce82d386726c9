/*
 * Bridges client events to a PacketCallback, adding the MqttClient connection where the callback
 * expects it. Events not overridden here fall back to the empty handlers of NoOpPacketListener.
 */
package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.Publish;

public class ForwardingPacketListener extends NoOpPacketListener {

    final PacketCallback listener;
    final MqttClient connection;
    final Client client;

    ForwardingPacketListener(Client client, PacketCallback listener, MqttClient connection) {
        this.client = client;
        this.listener = listener;
        this.connection = connection;
    }

    @Override
    public void onConnAck(ConnAck connack) {
        listener.onConnected(connection, connack);
    }

    @Override
    public void onMessage(Publish publish) {
        listener.onPublish(publish);
    }

    @Override
    public void onPublishSent(Publish publish) {
        // A confirmed outgoing publish is reported to the callback through onPublishReceived,
        // together with the connection.
        listener.onPublishReceived(connection, publish);
    }

    @Override
    public void onError(ConnectionStatus status) {
        listener.onError(connection, status);
    }

    @Override
    public void onClosed(ConnectionStatus status) {
        Throwable cause = status.getCause();
        if (cause != null) {
            cause.printStackTrace();
        }
        listener.onClosed(connection, status);
        // Reconnect is requested only after the callback has seen the close, and it is requested
        // on every close, with or without a cause.
        client.reconnect(connection, status);
    }
}
