package com.soldanor.mqtt_client;

import com.soldanor.mqtt_client.buffer.ChannelListener;
import com.soldanor.mqtt_client.client.Client;
import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.packet.ControlPacket;
import com.soldanor.mqtt_client.packet.PacketWithId;
import com.soldanor.mqtt_client.packet.Publish;
import com.soldanor.mqtt_client.packet.QoS;
import com.soldanor.mqtt_client.persistence.MqttPersistenceException;

/**
 * A connector task writing one packet to the connection. A packet awaiting an answer (PUBLISH at
 * QoS 1/2, SUBSCRIBE, UNSUBSCRIBE) is tracked; once written, the observers are told; a write
 * failure closes the client.
 */
class PingTask implements Client {

    private final MqttClient client;
    private final ControlPacket packet;

    PingTask(MqttClient client, ControlPacket packet) {
        this.client = client;
        this.packet = packet;
    }

    /**
     * Runs the task: tracks the packet (before the write, as the answer may come back before the
     * write completes) and starts the write.
     */
    @Override
    public void close() {
        try {
            if (awaitsAnswer()) {
                MqttClient.getSession(client).track((PacketWithId) packet);
            }
        } catch (MqttPersistenceException e) {
            MqttClient.notifyStatus(client, ConnectionStatus.ofGeneric(e));
            return;
        }
        MqttClient.getNetworkConnection(client).send(packet, new ChannelListener() {
            @Override
            public void handle(ConnectionStatus status) {
                MqttClient.notifyStatus(client, status);
            }

            @Override
            public void close() {
                MqttClient.notifyPacketSent(client, packet);
            }
        });
    }

    private boolean awaitsAnswer() {
        switch (packet.getType()) {
        case PUBLISH:
            return ((Publish) packet).getHeader().getQos() != QoS.AT_MOST_ONCE;
        case SUBSCRIBE:
        case UNSUBSCRIBE:
            return true;
        default:
            return false;
        }
    }
}
