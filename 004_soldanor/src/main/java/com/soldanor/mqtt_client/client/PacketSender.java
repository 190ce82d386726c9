package com.soldanor.mqtt_client.client;

import com.soldanor.mqtt_client.packet.ControlPacket;

/**
 * Allows to detect MQTT messages as they are sent
 * in the current connection.
 * 
 */
public interface PacketSender {
    /**
     * Signals a {@link ControlPacket} for an UNSUBSCRIBE.
     * 
     * @param packet The UNSUBSCRIBE {@link ControlPacket}.
     */
    void onUnsubscribe(ControlPacket packet);
    
    /**
     * Signals a {@link ControlPacket} for a PUBLISH.
     * 
     * @param packet The PUBLISH {@link ControlPacket}.
     */
    void onPublish(ControlPacket packet);
    
    /**
     * Signals a CONNECT request.
     * 
     * @param packet The CONNECT {@link ControlPacket}.
     */
    void onConnect(ControlPacket packet);
    
    /**
     * Signals a DISCONNECT request.
     * 
     * @param packet The DISCONNECT {@link ControlPacket}.
     */
    void onDisconnect(ControlPacket packet);
}
