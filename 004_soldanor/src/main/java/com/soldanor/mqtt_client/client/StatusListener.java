package com.soldanor.mqtt_client.client;

import com.soldanor.mqtt_client.packet.ControlPacket;

/**
 * An event listener that represents the MQTT client lifecycle with callbacks
 * for events occurred during its operation:
 * <ul>
 * <li>
 * {@link #onStatus(ConnectionStatus)} signals status changes.
 * </li>
 * <li>
 * {@link #onPacketSent(ControlPacket)} signals the arrival
 * of a packet from the broker.
 * </li>
 * <li>
 * {@link #onPacketReceived(ControlPacket)} hands over a packet
 * to be sent to the broker.
 * </li>
 * </ul> 
 * 
 */
public interface StatusListener {
	/**
     * Signals a change in the state of the MQTT client.
     * 
     * @param status The {@link ConnectionStatus} representing the
     * current {@link Client} status.
	 */
	public void onStatus(ConnectionStatus status);
	/**
	 * Signals a {@link ControlPacket} received from the broker.
	 * 
	 * @param packet The {@link ControlPacket} received.
	 */
	public void onPacketSent(ControlPacket packet);
	/**
     * Hands over a {@link ControlPacket} to be sent to the broker.
     * 
     * @param packet The {@link ControlPacket} to send.
     */
    public void onPacketReceived(ControlPacket packet);
    
    public String getName();
}
