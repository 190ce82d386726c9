package com.soldanor.mqtt_client.transport;

import com.soldanor.mqtt_client.packet.ControlPacket;

/**
 * Allows to detect MQTT messages as they are sent or received
 * in the current connection.
 * 
 */
public interface PacketObserver {
	/**
	 * Signals a {@link ControlPacket} for a SUBSCRIBE.
	 * 
	 * @param packet The SUBSCRIBE {@link ControlPacket}.
	 */
	public void onSubscribe(ControlPacket packet);
	
	/**
	 * Signals a {@link ControlPacket} for an UNSUBSCRIBE.
	 * 
	 * @param packet The UNSUBSCRIBE {@link ControlPacket}.
	 */
	public void onUnsubscribe(ControlPacket packet);
	
	/**
	 * Signals a {@link ControlPacket} for a PUBLISH.
	 * 
	 * @param packet The PUBLISH {@link ControlPacket}.
	 */
	public void onPublish(ControlPacket packet);
	
	/**
	 * Signals an ACK to a request.
	 * 
	 * @param packet The acknowledgement {@link ControlPacket}.
	 */
	public void onAck(ControlPacket packet);
}
