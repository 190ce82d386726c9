package com.soldanor.mqtt_client.transport;

import com.soldanor.mqtt_client.client.Client;
import com.soldanor.mqtt_client.client.ConnectionStatus;
import com.soldanor.mqtt_client.packet.ControlPacket;

/**
 * Listener for receiving {@link ControlPacket}s sent or received from the
 * broker.<BR>
 * An implementation of this interface is passed to the transport layer
 * through {@link ConnectionBinder#bind(ProtocolListener, Client)}.
 * 
 */
public interface ProtocolListener {
	/**
	 * Called when a packet is received from the broker.
	 * 
	 * @param packet The received {@link ControlPacket}.
	 */
	public void handleIncoming(ControlPacket packet);

	/**
	 * Called when a packet is being sent to the broker.
	 * 
	 * @param packet The {@link ControlPacket} being sent.
	 */
	public void handleOutgoing(ControlPacket packet);
	
	/**
	 * Called when a general event is notified by the transport component.
	 * <p>
	 * Events notify variations of the connection status and other extraordinary status changes.
	 * 
	 * @param ev The {@link ConnectionStatus} object containing the event details.
	 */
	public void handleEvent(ConnectionStatus ev);

	/**
	 * Assigns a name to the listener, mainly to facilitate debug printouts.
	 * 
	 * @return The name of the listener.
	 */
	public String getName();
}
