package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.packet.ConnAck;
import com.soldanor.mqtt_client.packet.Publish;

/**
 * What a connection opened by a {@link Client} reports, through {@link ForwardingPacketListener}.
 */
public interface PacketCallback {

    /** The broker answered the connect. */
    void onConnected(MqttClient connection, ConnAck connAck);

    /** The connect failed. */
    void onError(MqttClient connection, ConnectionStatus status);

    /** A publish of the connection completed its flow. */
    void onPublishReceived(MqttClient connection, Publish publish);

    /** A message arrived. */
    void onPublish(Publish publish);

    /** The connection closed. */
    default void onClosed(MqttClient connection, ConnectionStatus status) {
    }
}
