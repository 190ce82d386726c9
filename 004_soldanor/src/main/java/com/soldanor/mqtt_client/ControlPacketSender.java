/*
 * Adapts a StatusListener onto an MqttClient by passing each callback to it. Received packets go
 * to receivePacket, sent packets to the static sendPacket, status to notifyStatus, and the name is
 * the client id.
 */
package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.client.StatusListener;
import com.soldanor.mqtt_client.persistence.MqttPersistenceException;
import com.soldanor.mqtt_client.packet.ControlPacket;

public class ControlPacketSender implements StatusListener {

    final MqttClient connection;

    ControlPacketSender(MqttClient connection) {
        this.connection = connection;
    }

    @Override
    public void onPacketReceived(ControlPacket packet) {
        connection.receivePacket(packet);
    }

    @Override
    public void onPacketSent(ControlPacket packet) {
        try {
            // A persistence failure while sending is not thrown on; it becomes a generic status
            // reported through onStatus.
            MqttClient.sendPacket(connection, packet);
        } catch (MqttPersistenceException e) {
            onStatus(ConnectionStatus.ofGeneric(e));
        }
    }

    @Override
    public String getName() {
        return MqttClient.getClientId(connection);
    }

    @Override
    public void onStatus(ConnectionStatus status) {
        MqttClient.notifyStatus(connection, status);
    }
}
